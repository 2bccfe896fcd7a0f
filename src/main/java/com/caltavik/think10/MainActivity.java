/*
 * Runs a 5×5 number-merging game on one screen: swiping a tile slides it across empty cells, and
 * it merges into the next tile when their sum stays within the current target. Each swipe handler
 * built in onCreate works out the distance on grid and hands it to moveLeft, moveTop, moveBottom
 * or moveRight. The animation's end callback writes the value through addNumbers or moveNumbers,
 * then calls lottery to drop a new tile and test for game over. Reaching the target exactly raises
 * it by one, shows the win overlay and flies the finished tile off through moveUp. The static
 * status flag blocks swipes while an animation runs. saveData, highScore and sound are kept in
 * Realm as a JSON game record plus a HighScore row, rewritten in onStop unless the game is over.
 */
package com.caltavik.think10;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.grantland.widget.AutofitHelper;
import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Board values indexed [row][column], rows and columns 0–4, with 0 marking an empty cell. It
     * is taken from saveData in onCreate and changed in place by the swipe handlers, the animation
     * callbacks and lottery.
     */
    private int[][] grid;
    /**
     * Holds the 25 Coin views in row-major order, so the view for cell (i, j) is child i*5+j;
     * every update of a cell's look finds its view this way.
     */
    GridLayout gridLayout;
    /**
     * Screen height in pixels, used by moveUp as the distance a completed tile flies upward.
     */
    private int height;
    /**
     * Best target reached so far; static, loaded by init and written back to the HighScore row by
     * save and saveRealm.
     */
    static int highScore;
    TextView main_num, high, n;
    RelativeLayout win;
    /**
     * Recomputed by lottery after each move; false after its scan means no occupied cell can
     * combine with any neighbour.
     */
    Boolean movesLeft = true;
    /**
     * Swipe gate: every swipe handler does nothing while it is false. enableLayout sets it around
     * slide animations, and moveUp clears it for the whole fly-up.
     */
    static boolean status = true;
    /**
     * The single player kept by the get-sound methods; each one stops and releases it before
     * creating the next.
     */
    private static MediaPlayer mp;
    private AdView mAdView;
    private InterstitialAd interstitial;
    /**
     * Sound on or off, loaded from the HighScore row and saved with it when the sound icon is
     * tapped.
     */
    static boolean sound;


    /**
     * Current target (getCurrentScore) and board, parsed from the JSON in the IntegerRealm row and
     * serialized back by saveRealm.
     */
    static SaveData saveData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Starts loading the interstitial now so it may be ready by the time back is pressed; see
        // displayInterstitial.
        showAd();


        // init must run before the query below: it creates the HighScore row and, when no game is
        // stored, a fresh game record, so findFirst finds a row here.
        init();

        Realm realm = Realm.getDefaultInstance();
        IntegerRealm data = realm.where(IntegerRealm.class).findFirst();

        try {
            // The stored record is a JSON string; SaveData.jsonToSaveData turns it back into the
            // target and the grid.
            saveData = SaveData.jsonToSaveData(new JSONObject(data.getJson()));
        } catch (JSONException e) {
        }
        realm.close();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // The board is a square as wide as the screen less 30dp, and each of the five columns gets
        // width/5 pixels. For example, a 1080 px screen at density 3 gives 1080 − 90 = 990 px, so
        // 198 px per cell.
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        width -= pixels;

        win = findViewById(R.id.win);
        n = findViewById(R.id.n);

        main_num = findViewById(R.id.main_num);
        main_num.setTypeface(Util.getTypeface(MainActivity.this));

        high = findViewById(R.id.high);
        // Set before updateTextView, which overwrites it only when the target beats the high
        // score.
        high.setText("" + highScore);
        high.setTypeface(Util.getTypeface(MainActivity.this));

        // Shows the target; if a stored target is above the stored high score, this also raises
        // and saves the high score.
        updateTextView(saveData.getCurrentScore());

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopup();
            }
        });

        final ImageView soundI = findViewById(R.id.sound);

        // The icon follows the saved setting. The click handler flips setting and icon together
        // and persists them at once through save().
        if (sound) {
            soundI.setImageResource(R.drawable.ten_sound);
        } else {
            soundI.setImageResource(R.drawable.ten_sound_off);
        }

        soundI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sound) {
                    soundI.setImageResource(R.drawable.ten_sound_off);
                    sound = false;
                } else {
                    soundI.setImageResource(R.drawable.ten_sound);
                    sound = true;
                }
                save();

            }
        });


        grid = saveData.getGrid();

        gridLayout = findViewById(R.id.g);
        gridLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        gridLayout.setColumnCount(5);
        gridLayout.setRowCount(5);

        // Builds one Coin per cell in row-major order, and this add order fixes the child index
        // i*5+j used everywhere else. Each Coin pairs a background image, chosen by value and by
        // checkHila, with auto-sizing text that shows the number, or nothing for 0.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                final AutofitTextView tv = new AutofitTextView(this);
                AutofitHelper.create(tv);

                ImageView imageView = new ImageView(this);
                imageView.setImageResource(Util.getColorForNum(grid[i][j], checkHila(i, j)));

                tv.setSingleLine(true);
                if (grid[i][j] != 0) {
                    tv.setText(grid[i][j] + "");
                } else {
                    tv.setText("");
                }
                tv.setGravity(Gravity.CENTER);
                tv.setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size));
                tv.setTypeface(Util.getTypeface(MainActivity.this));
                tv.setTextColor(getResources().getColor(R.color.white));
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layout.setMargins(15, 15, 15, 15);
                tv.setLayoutParams(layout);

                // Each Coin keeps its own cell as a Point, so its swipe handlers always read that
                // cell, whatever value it holds at the time.
                final Coin coin = new Coin(this, imageView, tv, new Point(i, j));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 5, width / 5);
                coin.setLayoutParams(params);
                coin.setPadding(5, 5, 5, 5);
                gridLayout.addView(coin);

                coin.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
                    // Slides the tile up over empty cells, then tries to merge it into the tile it
                    // stops against. Example with target 10 in one column: a 4 at row 3, rows 2
                    // and 1 empty, a 5 at row 0. The loop stops at goToX 1, so moveX is 2. Row 0
                    // holds 5, and 5 + 4 = 9 ≤ 10, so moveX becomes 3 and moveTop animates three
                    // cells with addNum set.
                    public void onSwipeTop() {
                        // Ignored while an animation runs, and ignored on an empty cell.
                        if (status) {
                            if (grid[coin.getPoint().x][coin.getPoint().y] != 0) {
                                int goToX = coin.getPoint().x;
                                int num = grid[coin.getPoint().x][coin.getPoint().y];
                                boolean addNum = false;

                                // Moves goToX up one row for each empty cell directly above,
                                // stopping at row 0 or at the first occupied cell.
                                do {
                                    if (goToX != 0) {
                                        if (grid[goToX - 1][coin.getPoint().y] == 0) {
                                            // The source cell is cleared before the animation
                                            // runs. The moving value lives only in "num" until
                                            // onAnimationEnd writes it into the destination, so
                                            // grid briefly holds one tile fewer.
                                            grid[coin.getPoint().x][coin.getPoint().y] = 0;
                                            goToX--;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                } while (true);

                                // Number of empty cells crossed; 0 when the cell above is
                                // occupied.
                                int moveX = coin.getPoint().x - goToX;

                                // The cell just past the slide is the occupied one the loop
                                // stopped at. A merge is checked only if it exists, and it must
                                // not push the sum over the target.
                                if (coin.getPoint().x != 0) {
                                    if ((coin.getPoint().x - moveX - 1) > -1) {
                                        boolean add = checkAddNumbers(coin.getPoint().x - moveX - 1, coin.getPoint().y, num);
                                        if (add) {
                                            grid[coin.getPoint().x][coin.getPoint().y] = 0;
                                            moveX++;
                                            addNum = true;
                                        }
                                    }
                                }

                                // With no slide and no merge nothing happens: no animation and no
                                // new tile from lottery.
                                if (moveX > 0) {
                                    // Destination row is the source row minus the distance, which
                                    // is the merge cell when addNum is set.
                                    moveTop(coin, moveX, coin.getPoint().x - moveX, coin.getPoint().y, num, addNum);
                                }
                            }
                        }
                    }

                    // Mirror of onSwipeTop along the row toward column 4: goToY grows while the
                    // cell to the right is empty, and the merge target is column y + moveY + 1 if
                    // that is still inside the board.
                    public void onSwipeRight() {
                        if (status) {
                            if (grid[coin.getPoint().x][coin.getPoint().y] != 0) {
                                int goToY = coin.getPoint().y;
                                int num = grid[coin.getPoint().x][coin.getPoint().y];
                                boolean addNum = false;

                                do {
                                    if (goToY != 4) {
                                        if (grid[coin.getPoint().x][goToY + 1] == 0) {
                                            grid[coin.getPoint().x][coin.getPoint().y] = 0;
                                            goToY++;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                } while (true);

                                // Number of empty cells crossed to the right.
                                int moveY = goToY - coin.getPoint().y;

                                if (coin.getPoint().y != 4) {
                                    if ((coin.getPoint().y + moveY + 1) < 5) {
                                        boolean add = checkAddNumbers(coin.getPoint().x, coin.getPoint().y + moveY + 1, num);
                                        if (add) {
                                            grid[coin.getPoint().x][coin.getPoint().y] = 0;
                                            moveY++;
                                            addNum = true;
                                        }
                                    }
                                }

                                // The destination column is the source column plus the distance.
                                if (moveY > 0) {
                                    moveRight(coin, moveY, coin.getPoint().x, coin.getPoint().y + moveY, num, addNum);
                                }
                            }
                        }
                    }

                    // Mirror of onSwipeTop along the row toward column 0, with the merge target at
                    // column y − moveY − 1.
                    public void onSwipeLeft() {
                        if (status) {
                            if (grid[coin.getPoint().x][coin.getPoint().y] != 0) {
                                int goToY = coin.getPoint().y;
                                int num = grid[coin.getPoint().x][coin.getPoint().y];
                                boolean addNum = false;

                                do {
                                    if (goToY != 0) {
                                        if (grid[coin.getPoint().x][goToY - 1] == 0) {
                                            grid[coin.getPoint().x][coin.getPoint().y] = 0;
                                            goToY--;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                } while (true);

                                int moveY = coin.getPoint().y - goToY;

                                if (coin.getPoint().y != 0) {
                                    if ((coin.getPoint().y - moveY - 1) > -1) {
                                        boolean add = checkAddNumbers(coin.getPoint().x, coin.getPoint().y - moveY - 1, num);
                                        if (add) {
                                            grid[coin.getPoint().x][coin.getPoint().y] = 0;
                                            moveY++;
                                            addNum = true;
                                        }
                                    }
                                }

                                if (moveY > 0) {
                                    moveLeft(coin, moveY, coin.getPoint().x, coin.getPoint().y - moveY, num, addNum);
                                }
                            }
                        }
                    }

                    // Mirror of onSwipeTop down the column toward row 4, with the merge target at
                    // row x + moveX + 1.
                    public void onSwipeBottom() {
                        if (status) {
                            if (grid[coin.getPoint().x][coin.getPoint().y] != 0) {
                                int goToX = coin.getPoint().x;
                                int num = grid[coin.getPoint().x][coin.getPoint().y];
                                boolean addNum = false;

                                do {
                                    if (goToX != 4) {
                                        if (grid[goToX + 1][coin.getPoint().y] == 0) {
                                            grid[coin.getPoint().x][coin.getPoint().y] = 0;
                                            goToX++;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                } while (true);

                                int moveX = goToX - coin.getPoint().x;

                                if (coin.getPoint().x != 4) {
                                    if ((coin.getPoint().x + moveX + 1) < 5) {
                                        boolean add = checkAddNumbers(coin.getPoint().x + moveX + 1, coin.getPoint().y, num);
                                        if (add) {
                                            grid[coin.getPoint().x][coin.getPoint().y] = 0;
                                            moveX++;
                                            addNum = true;
                                        }
                                    }
                                }

                                if (moveX > 0) {
                                    moveBottom(coin, moveX, coin.getPoint().x + moveX, coin.getPoint().y, num, addNum);
                                }
                            }
                        }
                    }

                });

            }
        }

    }

    /**
     * Animates a leftward move of moveY cells to destination (i, j) over 700 ms. The grid value is
     * written to the destination only when the animation ends, and lottery follows, so each
     * completed move adds at most one new tile.
     */
    private void moveLeft(final Coin main, int moveY, final int i, final int j, final int num, final boolean addNum) {
        // The distance is whole cell widths. Only the view's translation changes, and it is reset
        // at the end, so the Coin stays bound to its own cell.
        ObjectAnimator animator = ObjectAnimator.ofFloat(main, "translationX", 0, -(main.getWidth() * moveY));
        animator.setDuration(700);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Blocks further swipes and disables the root layout's children until the slide
                // ends.
                enableLayout(false);
                getSound(MainActivity.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The moving view returns to its source cell, which the swipe already set to 0, so
                // it is drawn empty; lottery recolours every cell afterwards.
                main.setTranslationX(0);
                main.getNum().setText("");
                main.getBackgroundC().setImageResource(Util.getColorForNum(0, checkHila(i, j)));
                // Swipes are re-enabled before the merge, because addNumbers may start a fly-up
                // that turns status off again; lottery reads status after both.
                enableLayout(true);

                // A merge goes through addNumbers, which reports reaching the target. A plain
                // slide goes through moveNumbers into the empty destination.
                if (addNum) {
                    if (addNumbers(i, j, num)) {
                        win();
                    }
                } else {
                    moveNumbers(i, j, num);
                }
                lottery();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }


    /**
     * Same as moveLeft but vertical and upward: translationY goes negative by moveX cell widths,
     * the Coin's width serving as the cell size.
     */
    private void moveTop(final Coin main, int moveX, final int i, final int j, final int num, final boolean addNum) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(main, "translationY", 0, -(main.getWidth() * moveX));
        animator.setDuration(700);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                enableLayout(false);
                getSound(MainActivity.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                main.setTranslationY(0);
                main.getNum().setText("");
                main.getBackgroundC().setImageResource(Util.getColorForNum(0, checkHila(i, j)));
                enableLayout(true);

                if (addNum) {
                    if (addNumbers(i, j, num)) {
                        win();
                    }
                } else {
                    moveNumbers(i, j, num);
                }
                lottery();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Same as moveTop but downward, with a positive translationY.
     */
    private void moveBottom(final Coin main, int moveX, final int i, final int j, final int num, final boolean addNum) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(main, "translationY", 0, (main.getWidth() * moveX));
        animator.setDuration(700);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                enableLayout(false);
                getSound(MainActivity.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                main.setTranslationY(0);
                main.getNum().setText("");
                main.getBackgroundC().setImageResource(Util.getColorForNum(0, checkHila(i, j)));
                enableLayout(true);

                if (addNum) {
                    if (addNumbers(i, j, num)) {
                        win();
                    }
                } else {
                    moveNumbers(i, j, num);
                }
                lottery();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Same as moveLeft but rightward, with a positive translationX.
     */
    private void moveRight(final Coin main, int moveY, final int i, final int j, final int num, final boolean addNum) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(main, "translationX", 0, (main.getWidth() * moveY));
        animator.setDuration(700);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                enableLayout(false);
                getSound(MainActivity.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                main.setTranslationX(0);
                main.getNum().setText("");
                main.getBackgroundC().setImageResource(Util.getColorForNum(0, checkHila(i, j)));
                enableLayout(true);

                if (addNum) {
                    if (addNumbers(i, j, num)) {
                        win();
                    }
                } else {
                    moveNumbers(i, j, num);
                }
                lottery();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    // Merges num into the cell; returns true when the sum reaches the current target.
    private boolean addNumbers(final int i, final int j, int num) {
        // Example with target 10: a cell holding 6 plus num 4 gives 10, so the target becomes 11,
        // the label shows 11, the tile flies off and true is returned. With num 3 the cell just
        // shows 9 and false is returned.
        boolean isWin = false;
        grid[i][j] += num;

        if (grid[i][j] == saveData.getCurrentScore()) {
            // Hitting the target exactly raises it by one; updateTextView may also raise and save
            // the high score.
            saveData.setCurrentScore(saveData.getCurrentScore() + 1);
            updateTextView(saveData.getCurrentScore());
            isWin = true;

            final Coin coin = (Coin) gridLayout.getChildAt((i * 5) + j);
            coin.getNum().setText(grid[i][j] + "");
            coin.getBackgroundC().setImageResource(Util.getColorForNum(grid[i][j], checkHila(i, j)));
            // Clears any leftover translation so moveUp starts from the cell's resting place.
            coin.setTranslationY(0);
            moveUp(coin, i, j);
        } else {
            final Coin coin = (Coin) gridLayout.getChildAt((i * 5) + j);
            if (grid[i][j] != 0) {
                coin.getNum().setText(grid[i][j] + "");
            } else {
                coin.getNum().setText("");
            }
            coin.getBackgroundC().setImageResource(Util.getColorForNum(grid[i][j], checkHila(i, j)));
        }
        return isWin;
    }

    /**
     * Flies a completed tile up by the screen height less its own height over 1500 ms, then
     * empties its cell. Swipes stay blocked for the whole flight, but the root layout's children
     * are not disabled here.
     */
    private void moveUp(final Coin coin, final int i, final int j) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(coin, "translationY", 0, -(height - coin.getHeight()));
        animator.setDuration(1500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                status = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coin.setTranslationY(0);
                // The finished value leaves the board only now, so during the flight the cell
                // still holds the target.
                grid[i][j] = 0;
                // Looks up the same cell's view again; this local shadows the parameter.
                Coin coin = (Coin) gridLayout.getChildAt((i * 5) + j);
                if (grid[i][j] != 0) {
                    coin.getNum().setText(grid[i][j] + "");
                } else {
                    coin.getNum().setText("");
                }
                coin.getBackgroundC().setImageResource(Util.getColorForNum(grid[i][j], checkHila(i, j)));

                // Recolours every cell, because the freed cell changes whether its neighbours can
                // combine. movesLeft can only be set true here, and gameOver is not called from
                // this path.
                for (int l = 0; l < 5; l++) {
                    for (int h = 0; h < 5; h++) {
                        coin = (Coin) gridLayout.getChildAt((l * 5) + h);
                        if (grid[l][h] != 0 && checkHila(l, h)) {
                            movesLeft = true;
                        }
                        coin.getBackgroundC().setImageResource(Util.getColorForNum(grid[l][h], checkHila(l, h)));
                    }
                }
                status = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void win() {
        // Shows the new target, because addNumbers has already raised it before returning true.
        updateWin(saveData.getCurrentScore());
    }

    private void moveNumbers(int i, int j, int num) {
        // Reached only on a plain slide, whose destination the swipe found empty, so the += leaves
        // num there.
        grid[i][j] += num;
        Coin coin = (Coin) gridLayout.getChildAt((i * 5) + j);
        if (grid[i][j] != 0) {
            coin.getNum().setText(grid[i][j] + "");
        } else {
            coin.getNum().setText("");
        }
        coin.getBackgroundC().setImageResource(Util.getColorForNum(grid[i][j], checkHila(i, j)));
    }

    // Drops a random number into an empty cell, then ends the game if no move is left.
    private void lottery() {
        // Collects every empty cell as a candidate for the new tile.
        List<Point> empty = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                if (grid[i][j] == 0) {
                    empty.add(new Point(i, j));
                }
            }
        }

        Random random = new Random();

        Coin coin;

        // A full board gets no new tile, but the move scan below still runs.
        if (empty.size() > 0) {
            Point p = empty.get(random.nextInt(empty.size()));
            // The value is 1 to target/2 with integer division: target 10 gives 1–5, 11 also gives
            // 1–5, and 13 gives 1–6. nextInt needs a positive bound, so this relies on the target
            // being at least 2; new games start at 10.
            grid[p.x][p.y] = random.nextInt(saveData.getCurrentScore() / 2) + 1;
            coin = (Coin) gridLayout.getChildAt((p.x * 5) + p.y);
            if (grid[p.x][p.y] != 0) {
                coin.getNum().setText(grid[p.x][p.y] + "");
            } else {
                coin.getNum().setText("");
            }
            coin.getBackgroundC().setImageResource(Util.getColorForNum(grid[p.x][p.y], checkHila(p.x, p.y)));
            YoYo.with(Techniques.FadeIn).duration(750).playOn(coin);
        }

        // Cleared first so that only the scan below can set it.
        movesLeft = false;
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                coin = (Coin) gridLayout.getChildAt((i * 5) + j);
                // movesLeft is true here when at least one occupied cell still has a combinable
                // neighbour. The game ends only when it stays false.
                if (grid[i][j] != 0 && checkHila(i, j)) {
                    movesLeft = true;
                }
                coin.getBackgroundC().setImageResource(Util.getColorForNum(grid[i][j], checkHila(i, j)));
            }
        }

        // status is false while a completed tile flies up. Its cell frees when the flight ends,
        // which always leaves a move, so the game cannot end yet.
        if (!movesLeft && status) {
            gameOver();
        }

    }

    /**
     * Plays the error sound and shows the game-over view. onStop later reads that view's
     * visibility to tell that the game has ended.
     */
    private void gameOver() {
        getSoundError(MainActivity.this);

        findViewById(R.id.game_over).setVisibility(View.VISIBLE);

        // Tapping the view deletes the game record but keeps the HighScore row, then relaunches
        // this activity so init deals a new board.
        findViewById(R.id.game_over).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Realm realm = Realm.getDefaultInstance();
                RealmResults<IntegerRealm> result = realm.where(IntegerRealm.class).findAll();

                realm.beginTransaction();
                result.clear();
                realm.commitTransaction();
                realm.close();

                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    // True if the cell can be combined with a neighbour without passing the current target.
    private boolean checkHila(int x, int y) {
        // An empty neighbour counts as 0, so any tile beside an empty cell is combinable, and edge
        // cells skip the missing side. Example with target 10: a 6 with neighbours 5, 7 and 9 gets
        // false, since 11, 13 and 15 all exceed 10; a neighbour of 4 would make it true.
        int num = grid[x][y];

        if (y != 0 && grid[x][y - 1] + num <= saveData.getCurrentScore()) {
            return true;
        }

        if (y != 4 && grid[x][y + 1] + num <= saveData.getCurrentScore()) {
            return true;
        }

        if (x != 0 && grid[x - 1][y] + num <= saveData.getCurrentScore()) {
            return true;
        }

        if (x != 4 && grid[x + 1][y] + num <= saveData.getCurrentScore()) {
            return true;
        }

        return false;
    }

    private boolean checkAddNumbers(int x, int y, int num) {

        // A sum equal to the target is allowed; that is the merge addNumbers treats as completing
        // the target.
        if (grid[x][y] + num <= saveData.getCurrentScore()) {
            return true;
        }

        return false;
    }

    /**
     * Makes sure both stored rows exist before onCreate reads them, creating defaults on first run
     * or after a restart deleted the game record.
     */
    private void init() {
        Realm realm = Realm.getDefaultInstance();
        HighScore highScoreO = realm.where(HighScore.class).findFirst();
        if (highScoreO == null) {
            // First run: the high score starts at 10, the starting target, with sound on.
            highScoreO = new HighScore(10, true);

            realm.beginTransaction();
            realm.copyToRealm(highScoreO);
            realm.commitTransaction();
        }
        highScore = highScoreO.getHighScore();
        sound = highScoreO.isSound();

        IntegerRealm data = realm.where(IntegerRealm.class).findFirst();
        // No stored game: deal one with target 10 and every cell filled with 1–5. With no empty
        // cell, the first moves can only be merges.
        if (data == null) {

            SaveData saveData = new SaveData();
            saveData.setCurrentScore(10);

            int[][] grid = new int[5][5];
            Random random = new Random();
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 5; j++) {
                    grid[i][j] = random.nextInt(5) + 1;
                }
            }

            saveData.setGrid(grid);

            realm.beginTransaction();
            // The game is stored as one JSON string wrapped in an IntegerRealm row.
            realm.copyToRealm(new IntegerRealm(SaveData.saveDataToJson(saveData).toString()));
            realm.commitTransaction();
        }
        realm.close();
    }

    /**
     * Replaces both stored rows in one transaction: it clears every IntegerRealm and HighScore
     * row, then writes one of each from the static saveData, highScore and sound.
     */
    public static void saveRealm() {
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<IntegerRealm> result = realm.where(IntegerRealm.class).findAll();
        final RealmResults<HighScore> highScores = realm.where(HighScore.class).findAll();
        realm.beginTransaction();
        result.clear();
        highScores.clear();
        realm.copyToRealm(new IntegerRealm(SaveData.saveDataToJson(saveData).toString()));
        realm.copyToRealm(new HighScore(highScore, sound));
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Shows the target and keeps the high score at least as large. Example: a target of 12 with
     * highScore 11 sets both labels to 12 and saves at once.
     */
    public void updateTextView(int num) {
        if (num > highScore) {
            high.setText("" + num);
            highScore = num;
            save();
        }

        main_num.setText("" + num);
    }

    /**
     * Rewrites only the HighScore row, from highScore and sound; the game record is left
     * untouched.
     */
    private void save() {
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<HighScore> highScores = realm.where(HighScore.class).findAll();
        realm.beginTransaction();
        highScores.clear();
        realm.copyToRealm(new HighScore(highScore, sound));
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Shows the win view with the given number and hides it again 1500 ms later through a Handler
     * posted on the calling thread's looper.
     */
    public void updateWin(int mainNum) {
        n.setText("" + mainNum);
        n.setTypeface(Util.getTypeface(MainActivity.this));
        win.setVisibility(View.VISIBLE);

        getSoundWin(this);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                win.setVisibility(View.GONE);
            }
        }, 1500);
    }

    /**
     * Plays the slide click; getSoundWin and getSoundError below do the same with other clips.
     * With sound off nothing plays, and any previous player is left as it is.
     */
    public static void getSound(Context context) {
        if (sound) {
            if (mp != null) {
                mp.stop();
                mp.release();
            }
            mp = MediaPlayer.create(context, R.raw.tik);
            mp.start();
        }
    }

    public static void getSoundWin(Context context) {
        if (sound) {
            if (mp != null) {
                mp.stop();
                mp.release();
            }
            mp = MediaPlayer.create(context, R.raw.win);
            mp.start();
        }
    }

    public static void getSoundError(Context context) {
        if (sound) {
            if (mp != null) {
                mp.stop();
                mp.release();
            }
            mp = MediaPlayer.create(context, R.raw.field);
            mp.start();
        }
    }

    /**
     * Asks before restarting; the negative button has no listener, so it only dismisses the
     * dialog.
     */
    private void openPopup() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.restart)
                .setMessage(R.string.sure)

                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes only the game record, so the high score and sound setting
                        // survive, then relaunches this activity, where init deals a new board.
                        Realm realm = Realm.getDefaultInstance();
                        RealmResults<IntegerRealm> result = realm.where(IntegerRealm.class).findAll();

                        realm.beginTransaction();
                        result.clear();
                        realm.commitTransaction();
                        realm.close();

                        startActivity(new Intent(MainActivity.this, MainActivity.class));
                        finish();
                    }

                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    protected void onStop() {
        // The game-over view's visibility marks an ended game. In that case the record is deleted
        // so the next start deals a new board; otherwise the target, board, high score and sound
        // are saved.
        if (findViewById(R.id.game_over).getVisibility() == View.VISIBLE) {
            Realm realm = Realm.getDefaultInstance();
            RealmResults<IntegerRealm> result = realm.where(IntegerRealm.class).findAll();

            realm.beginTransaction();
            result.clear();
            realm.commitTransaction();
            realm.close();
        } else {
            saveRealm();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        // The banner ad follows the activity's pause and resume.
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAdView.resume();
        super.onResume();
    }

    /**
     * Sets the swipe gate and enables or disables every direct child of the root layout, looking
     * the root up again on each pass.
     */
    private void enableLayout(boolean enabled) {
        status = enabled;
        for (int i = 0; i < ((RelativeLayout) findViewById(R.id.activity_main)).getChildCount(); i++) {
            ((RelativeLayout) findViewById(R.id.activity_main)).getChildAt(i).setEnabled(enabled);
        }
    }

    private void showAd() {
        // Loads one interstitial per activity instance; closing it finishes the activity, which is
        // how back exits after an ad.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.back_id));

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // displayInterstitial finishes the activity itself, after the ad when one is shown.
        displayInterstitial();
    }

    public void displayInterstitial() {
        // Shows the ad only if it has finished loading; otherwise the activity finishes at once.
        // After a shown ad, the listener set in showAd finishes on close.
        if (interstitial.isLoaded()) {
            interstitial.show();
        } else {
            finish();
        }
    }
}
