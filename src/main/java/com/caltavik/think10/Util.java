package com.caltavik.think10;

import android.content.Context;
import android.graphics.Typeface;

public class Util {

    /**
     * Tiles that can still be combined take these in turn by their number, repeated past the end,
     * since the target keeps rising.
     */
    private static final int[] COLORS = {R.drawable.color_1, R.drawable.color_2, R.drawable.color_3,
            R.drawable.color_4, R.drawable.color_5};

    private static Typeface typeface;

    /**
     * The game's font, loaded from the assets once and kept.
     */
    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "font.ttf");
        }
        return typeface;
    }

    /**
     * The drawable of a cell: 0 is the empty cell, and a tile that can no longer be combined
     * (hila false) is dim.
     */
    public static int getColorForNum(int num, boolean hila) {
        if (num == 0) {
            return R.drawable.color_empty;
        }
        if (!hila) {
            return R.drawable.color_dim;
        }
        return COLORS[(num - 1) % COLORS.length];
    }
}
