/*
 * Stand-in for the GuGame SDK (outside code, not served on any registry). init reports
 * setHappiness and setdrop once, with values that read as off (happiness 1, drop 0) unless a
 * test's own call to setAnswers set others.
 */
package com.gugame.gusdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GuGame {
    private static GuGame instance;
    private int[] happiness = {1, 1, 1};
    private int[] drop = {0, 0, 0};

    public static GuGame getInstance() {
        if (instance == null) {
            instance = new GuGame();
        }
        return instance;
    }

    public void setAnswers(int h1, int isjidi, int h3, int i1, int i2, int i3) {
        happiness = new int[]{h1, isjidi, h3};
        drop = new int[]{i1, i2, i3};
    }

    public void init(Activity activity, Context context, boolean flag1, boolean flag2, BuyInfoCallback callback) {
        Log.i("GuGame", "init " + activity);
        callback.setHappiness(happiness[0], happiness[1], happiness[2]);
        callback.setdrop(drop[0], drop[1], drop[2]);
    }
}
