/*
 * Drives MainActivity under Robolectric through launches, swipes, taps and lifecycle steps,
 * checking the board, target, best, overlays, sounds and what is stored. Each test starts from
 * reset, which clears the shared Realm store, the activity's static fields and leftover
 * animations, since all of them outlive a test. A test stores a game first, launches, flings a
 * tile as touch events and idles the looper in 10 ms steps. Where the dropped number is random,
 * the setup is retried a bounded number of times.
 */
package com.caltavik.think10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import io.realm.Realm;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Counts media data sources set during a test, one per sound started; reset puts it back to 0.
     */
    private int sounds;

    @Before
    public void reset() {
        ValueAnimator.clearAllAnimations();
        // Frames follow the clock, so that idling runs animations for as long as they last.
        ShadowChoreographer.setPaused(true);
        // The default Realm is one store for the whole run, so earlier tests' games and best
        // scores are removed.
        Realm realm = Realm.getDefaultInstance();
        realm.where(IntegerRealm.class).findAll().clear();
        realm.where(HighScore.class).findAll().clear();
        MainActivity.status = true;
        MainActivity.sound = false;
        MainActivity.highScore = 0;
        sounds = 0;
        // Each media source counts as a sound and reports a 100 ms length with no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds++;
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    // Stores a game the way the app does, so that the next launch restores it.
    private static void store(int target, int[][] grid) {
        SaveData data = new SaveData();
        data.setCurrentScore(target);
        data.setGrid(grid);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(new IntegerRealm(SaveData.saveDataToJson(data).toString()));
        realm.commitTransaction();
    }

    // A board filled with one number, with the given cells set: {row, column, value}.
    private static int[][] board(int fill, int[]... cells) {
        // Example: board(1, new int[]{0, 0, 4}) is all 1s with a 4 at row 0, column 0; a later
        // cell overwrites an earlier one.
        int[][] grid = new int[5][5];
        for (int[] row : grid) {
            Arrays.fill(row, fill);
        }
        for (int[] cell : cells) {
            grid[cell[0]][cell[1]] = cell[2];
        }
        return grid;
    }

    private static void storeBest(int best, boolean sound) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(new HighScore(best, sound));
        realm.commitTransaction();
    }

    private static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static Coin coin(MainActivity activity, int i, int j) {
        return (Coin) ((GridLayout) activity.findViewById(R.id.g)).getChildAt(i * 5 + j);
    }

    // What the board shows, 0 for an empty cell.
    private static int[][] shown(MainActivity activity) {
        int[][] grid = new int[5][5];
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                String text = coin(activity, i, j).getNum().getText().toString();
                grid[i][j] = text.isEmpty() ? 0 : Integer.parseInt(text);
            }
        }
        return grid;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    // A fling on the tile by (dx, dy) pixels, as touch events.
    private static void fling(MainActivity activity, int i, int j, float dx, float dy) {
        Coin coin = coin(activity, i, j);
        long t = SystemClock.uptimeMillis();
        // Down, a halfway move and up within 20 ms: a 200 px fling passes the listener's 50 px
        // distance and, at about 10000 px per second, its 100 px per second speed.
        coin.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        coin.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20 + dx / 2, 20 + dy / 2, 0));
        coin.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20 + dx, 20 + dy, 0));
    }

    // Runs the main looper for the given time, a frame at a time.
    private static void idle(long millis) {
        // Ten-millisecond steps: idle(1000) is 100 steps, with frames run as time passes.
        for (long time = 0; time < millis; time += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    // The cells that were empty before and hold a tile now: the dropped tile.
    private static int dropped(int[][] before, int[][] after) {
        int drop = 0;
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                if (before[i][j] == 0 && after[i][j] != 0) {
                    assertEquals("one tile drops", 0, drop);
                    drop = after[i][j];
                }
            }
        }
        return drop;
    }

    @Test
    public void startShowsNewBoardWithTargetAndBestTen() {
        MainActivity activity = launch().get();

        // With nothing stored, every cell holds 1 to 5, and target and best are both 10.
        for (int[] row : shown(activity)) {
            for (int cell : row) {
                assertTrue(cell >= 1 && cell <= 5);
            }
        }
        assertEquals("10", text(activity, R.id.main_num));
        assertEquals("10", text(activity, R.id.high));
        assertEquals(R.drawable.ten_sound, drawable(activity.findViewById(R.id.sound)));
    }

    @Test
    public void swipeSlidesThroughEmptyCellsAddsToNextTileAndDrops() {
        // Row 0 reads 4, 0, 0, 5, 1 among 1s; swiping the 5 left slides it over both empty cells
        // onto the 4, making 9.
        store(10, board(1, new int[]{0, 0, 4}, new int[]{0, 1, 0}, new int[]{0, 2, 0}, new int[]{0, 3, 5}));
        MainActivity activity = launch().get();
        int[][] before = shown(activity);

        fling(activity, 0, 3, -200, 10);
        idle(1000);

        int[][] after = shown(activity);
        assertEquals(9, after[0][0]);
        // The 5 left this cell, so it counts as empty before, and the new tile may land there or
        // at (0, 1) or (0, 2).
        before[0][3] = 0;
        int drop = dropped(before, after);
        assertTrue(drop >= 1 && drop <= 5);
        assertTrue(sounds > 0);
        assertNotEquals(R.drawable.color_dim, drawable(coin(activity, 0, 0).getBackgroundC()));
    }

    @Test
    public void reachingTargetRaisesTargetAndBestThenTileFliesOff() {
        // Row 0 reads 5, 0, 5, 1, 1; the left swipe adds 5 and 5 to reach the target 10.
        store(10, board(1, new int[]{0, 0, 5}, new int[]{0, 1, 0}, new int[]{0, 2, 5}));
        MainActivity activity = launch().get();

        fling(activity, 0, 2, -200, 0);
        idle(1000);

        // The target and best rise to 11, the win overlay shows 11, and 11 is stored as best.
        assertEquals("11", text(activity, R.id.main_num));
        assertEquals("11", text(activity, R.id.high));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.win).getVisibility());
        assertEquals("11", text(activity, R.id.n));
        assertEquals(11, Realm.getDefaultInstance().where(HighScore.class).findFirst().getHighScore());

        idle(1600);
        assertEquals(View.GONE, activity.findViewById(R.id.win).getVisibility());
        assertEquals(0, shown(activity)[0][0]);

        // Among nines, a drop of 3 or more beside the flying 10 has a move only once its cell frees.
        for (int drop = 0, tries = 0; drop < 3 && tries < 20; tries++) {
            // Each try starts again from reset and relaunches, up to 20 times, until a drop of 3
            // or more is seen.
            reset();
            store(10, board(9, new int[]{0, 0, 5}, new int[]{0, 1, 5}));
            activity = launch().get();
            fling(activity, 0, 1, -200, 0);
            idle(1000);
            // After the move the only empty cell is (0, 1), where the 5 came from, so the drop
            // lands there.
            drop = shown(activity)[0][1];
            assertNotEquals(View.VISIBLE, activity.findViewById(R.id.game_over).getVisibility());
        }
    }

    // Nines never combine; 4 and 5 make 9, and a drop of 2 or more beside the nines ends the game.
    private ActivityController<MainActivity> gameOver() {
        // Retried up to 20 times because whether the drop ends the game depends on its random
        // value.
        for (int tries = 0; tries < 20; tries++) {
            reset();
            // Best 15 with sound off, so the restart test can check both are kept.
            storeBest(15, false);
            store(10, board(9, new int[]{0, 0, 4}, new int[]{0, 1, 5}));
            ActivityController<MainActivity> controller = launch();
            fling(controller.get(), 0, 1, -200, 0);
            idle(1000);
            if (controller.get().findViewById(R.id.game_over).getVisibility() == View.VISIBLE) {
                return controller;
            }
        }
        throw new AssertionError("no game over in 20 tries");
    }

    @Test
    public void gameOverShowsOverlayAndTapStartsNewGameKeepingBestAndSound() {
        MainActivity activity = gameOver().get();
        assertEquals(R.drawable.color_dim, drawable(coin(activity, 2, 2).getBackgroundC()));

        activity.findViewById(R.id.game_over).performClick();

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Tapping the overlay started a new activity; building it from that intent shows the new
        // game.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A cell of 5 or less where a 9 stood means a new board, while best 15 and sound off are
        // kept.
        assertTrue(shown(restarted)[2][2] <= 5);
        assertEquals("10", text(restarted, R.id.main_num));
        assertEquals("15", text(restarted, R.id.high));
        assertEquals(R.drawable.ten_sound_off, drawable(restarted.findViewById(R.id.sound)));
    }

    @Test
    public void restartAsksFirstAndYesStartsNewGame() {
        store(10, board(9, new int[]{0, 0, 1}));
        MainActivity activity = launch().get();

        activity.findViewById(R.id.refresh).performClick();
        // The negative button keeps the game: the activity stays and the 9 at (2, 2) is unchanged.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(activity.isFinishing());
        assertEquals(9, shown(activity)[2][2]);

        activity.findViewById(R.id.refresh).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(shown(Robolectric.buildActivity(MainActivity.class, next).setup().get())[2][2] <= 5);
    }

    @Test
    public void soundButtonSwapsImageSavesSettingAndSilencesMoves() {
        // All 1s with (0, 0) empty, so a left swipe on (0, 1) is a real move that would otherwise
        // sound.
        store(10, board(1, new int[]{0, 0, 0}));
        MainActivity activity = launch().get();
        ImageView button = activity.findViewById(R.id.sound);

        button.performClick();
        assertEquals(R.drawable.ten_sound_off, drawable(button));
        assertFalse(Realm.getDefaultInstance().where(HighScore.class).findFirst().isSound());
        fling(activity, 0, 1, -200, 0);
        idle(1000);
        assertEquals(0, sounds);

        // Setting the static field to true does not change the next launch's icon, which still
        // shows sound off.
        MainActivity.sound = true;
        assertEquals(R.drawable.ten_sound_off, drawable(launch().get().findViewById(R.id.sound)));
    }

    @Test
    public void stopSavesGameForNextLaunchUnlessGameIsOver() {
        // Best 15 and target 12 differ from a new game's 10, so the relaunch shows both were
        // restored.
        storeBest(15, true);
        store(12, board(1, new int[]{0, 0, 0}));
        ActivityController<MainActivity> controller = launch();
        fling(controller.get(), 0, 1, -200, 0);
        idle(1000);
        int[][] played = shown(controller.get());

        controller.pause().stop();
        // The static best is cleared first, so the next launch cannot just reuse it.
        MainActivity.highScore = 0;
        MainActivity next = launch().get();
        assertTrue(Arrays.deepEquals(played, shown(next)));
        assertEquals("12", text(next, R.id.main_num));
        assertEquals("15", text(next, R.id.high));

        // A game that has ended is not carried over: after stopping it, the next launch shows a
        // new board.
        gameOver().pause().stop();
        assertTrue(shown(launch().get())[2][2] <= 5);
    }

    @Test
    public void backEndsActivityThroughInterstitial() {
        MainActivity activity = launch().get();
        activity.onBackPressed();
        // The activity is finishing as soon as onBackPressed returns, with no looper idling.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moveStopsAtEdgeAndBeforeTileItCannotJoinNeverPastIt() {
        // Row 0 reads 1, 6, 0, 0, 5; the 5 slides left over both empty cells and stops beside the
        // 6, which it cannot join.
        store(10, board(1, new int[]{0, 1, 6}, new int[]{0, 2, 0}, new int[]{0, 3, 0}, new int[]{0, 4, 5}));
        MainActivity activity = launch().get();
        fling(activity, 0, 4, -200, 0);
        idle(1000);
        int[][] after = shown(activity);
        assertEquals(5, after[0][2]);
        assertEquals(6, after[0][1]);
        assertEquals(1, after[0][0]);

        reset();
        // Column 0 reads 3 and four empty cells; swiping down carries the 3 all the way to row 4.
        store(10, board(1, new int[]{0, 0, 3}, new int[]{1, 0, 0}, new int[]{2, 0, 0}, new int[]{3, 0, 0}, new int[]{4, 0, 0}));
        activity = launch().get();
        fling(activity, 0, 0, 10, 200);
        idle(1000);
        assertEquals(3, shown(activity)[4][0]);
    }

    @Test
    public void swipeIsIgnoredWhileMoveAnimates() {
        // Among 1s, (0, 0) and (4, 3) are empty and (4, 4) holds 7, so both swipes have a move.
        store(10, board(1, new int[]{0, 0, 0}, new int[]{4, 3, 0}, new int[]{4, 4, 7}));
        MainActivity activity = launch().get();

        fling(activity, 1, 0, 0, -200);
        idle(100);
        // 100 ms after the up swipe on (1, 0), its move is still animating, so this left swipe is
        // ignored and the 7 stays.
        fling(activity, 4, 4, -200, 0);
        idle(1000);

        assertEquals(7, shown(activity)[4][4]);
    }

    @Test
    public void droppedNumberStaysWithinHalfTheTarget() {
        for (int tries = 0; tries < 8; tries++) {
            reset();
            // Target 31 and a board of 1s; half of 31 is 15.5, so 15 is the largest drop allowed.
            store(31, board(1));
            MainActivity activity = launch().get();
            int[][] before = shown(activity);
            // A right swipe joins the 1 at (0, 3) with the 1 at (0, 4), leaving (0, 3) empty.
            fling(activity, 0, 3, 200, 0);
            idle(1000);
            before[0][3] = 0;
            int drop = dropped(before, shown(activity));
            assertTrue(drop >= 1 && drop <= 15);
        }
    }
}
