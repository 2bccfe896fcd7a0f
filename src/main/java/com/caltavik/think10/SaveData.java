package com.caltavik.think10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved game: the current target and the 5 by 5 board, indexed grid[row][column] with 0 for
 * an empty cell.
 */
public class SaveData {

    private int currentScore;
    private int[][] grid;

    public int getCurrentScore() {
        return currentScore;
    }

    public void setCurrentScore(int currentScore) {
        this.currentScore = currentScore;
    }

    /**
     * The board itself, not a copy: MainActivity plays on it, and saveRealm stores it.
     */
    public int[][] getGrid() {
        return grid;
    }

    public void setGrid(int[][] grid) {
        this.grid = grid;
    }

    public static JSONObject saveDataToJson(SaveData saveData) {
        JSONObject json = new JSONObject();
        JSONArray rows = new JSONArray();
        for (int[] row : saveData.getGrid()) {
            JSONArray cells = new JSONArray();
            for (int cell : row) {
                cells.put(cell);
            }
            rows.put(cells);
        }
        try {
            json.put("currentScore", saveData.getCurrentScore());
            json.put("grid", rows);
        } catch (JSONException e) {
            // Thrown only for a null name or a non-finite number, neither of which is put here.
        }
        return json;
    }

    public static SaveData jsonToSaveData(JSONObject json) throws JSONException {
        SaveData saveData = new SaveData();
        saveData.setCurrentScore(json.getInt("currentScore"));

        JSONArray rows = json.getJSONArray("grid");
        int[][] grid = new int[5][5];
        for (int i = 0; i < 5; i++) {
            JSONArray cells = rows.getJSONArray(i);
            for (int j = 0; j < 5; j++) {
                grid[i][j] = cells.getInt(j);
            }
        }
        saveData.setGrid(grid);
        return saveData;
    }
}
