/*
 * Launches MainActivity under Robolectric on a 360 by 640 dp, xxhdpi screen and reports what it
 * shows. After the launch and one second of looper time, it prints the target, the best score and
 * the 5 by 5 board. It then draws the whole window into a bitmap and saves it as
 * target/screen.png.
 */
package com.caltavik.think10;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as Android launches it; prints what the screen shows
 * and writes a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-looper tasks due within one second, so launch work settles before anything
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("target: " + ((TextView) activity.findViewById(R.id.main_num)).getText());
        System.out.println("best:   " + ((TextView) activity.findViewById(R.id.high)).getText());
        GridLayout grid = activity.findViewById(R.id.g);
        for (int i = 0; i < 5; i++) {
            StringBuilder row = new StringBuilder();
            for (int j = 0; j < 5; j++) {
                // Tiles are the grid's children in row-major order, so row i, column j is child i
                // * 5 + j.
                String num = ((Coin) grid.getChildAt(i * 5 + j)).getNum().getText().toString();
                // An empty text is an empty cell, printed as a dot; a width of 4 keeps the columns
                // aligned.
                row.append(String.format("%4s", num.isEmpty() ? "." : num));
            }
            System.out.println(row);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }
}
