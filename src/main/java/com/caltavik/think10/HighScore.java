/*
 * A stored record of the best target reached and whether sound is on, read back through the first
 * HighScore in the store.
 */
package com.caltavik.think10;

import io.realm.RealmObject;

/**
 * The stored best target and sound setting.
 */
public class HighScore extends RealmObject {

    private int highScore;
    private boolean sound;

    public HighScore(int highScore, boolean sound) {
        this.highScore = highScore;
        this.sound = sound;
    }

    public int getHighScore() {
        return highScore;
    }

    public boolean isSound() {
        return sound;
    }
}
