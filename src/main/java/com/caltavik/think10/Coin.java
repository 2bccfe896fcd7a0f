package com.caltavik.think10;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One tile of the board: the background image fills it and the number is drawn over it. The
 * point is its fixed place on the board, x the row and y the column.
 */
public class Coin extends RelativeLayout {

    private final ImageView backgroundC;
    private final TextView num;
    private final Point point;

    public Coin(Context context, ImageView backgroundC, TextView num, Point point) {
        super(context);
        this.backgroundC = backgroundC;
        this.num = num;
        this.point = point;

        backgroundC.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(backgroundC, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(num);
    }

    public Point getPoint() {
        return point;
    }

    public TextView getNum() {
        return num;
    }

    public ImageView getBackgroundC() {
        return backgroundC;
    }
}
