/*
 * Game entry activity that forwards each lifecycle, activity-result and permission callback to the
 * MiliControl singleton, and runs a once-per-second tick while resumed. On create it sets up
 * MiliControl and fires the banner event. If MiliControl then reports it is not initialized, the
 * activity closes through the exit callback. HeartTick counts seconds since launch and a stored
 * count of seconds since install. For each second it fires the matching "launchertask_N" or
 * "installtask_N" event when MiliControl reports that key visible. Back key releases also go
 * through the exit callback.
 */
package com.pritatec.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.pritatec.core.type.Action1;

/**
 * 游戏入口
 */
public class ImplBaseMainActivity extends OriginMainActivity {

    public static final String AD_BANNER_ID_KEY = "banner";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MiliControl.GetInstance(ImplBaseMainActivity.this).initOnMain();
        MiliControl.GetInstance(ImplBaseMainActivity.this).onCreate(savedInstanceState);
        MiliControl.GetInstance(ImplBaseMainActivity.this).event(AD_BANNER_ID_KEY);
        heartTick = new HeartTick();

        // If setup did not complete, the exit callback runs with true; with the default callback
        // this finishes the activity before it is shown.
        if (!MiliControl.GetInstance(ImplBaseMainActivity.this).isInitialized) {
            getBackExitCallback().act(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MiliControl.GetInstance(this).onDestroy();
        // Ends the whole process only after MiliControl has been told of the destroy.
        System.exit(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        heartTick.onPause();
        MiliControl.GetInstance(ImplBaseMainActivity.this).onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MiliControl.GetInstance(ImplBaseMainActivity.this).onResume();
        heartTick.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MiliControl.GetInstance(this).onStop();
    }

    /**
     * Subclasses can override this to change what happens on a back release and on failed setup;
     * the default finishes only when given true.
     */
    protected Action1<Boolean> getBackExitCallback() {
        return backExitCallback;
    }

    private Action1<Boolean> backExitCallback = new Action1<Boolean>() {
        @Override
        public void act(Boolean isExit) {
            if (isExit) {
                finish();
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The callback runs only on ACTION_UP, so one press triggers it once. Both the down and up
        // events return false without reaching super.dispatchKeyEvent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                getBackExitCallback().act(true);
            }
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MiliControl.GetInstance(ImplBaseMainActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MiliControl.GetInstance(ImplBaseMainActivity.this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public class HeartTick implements Runnable {
        private static final long tickDelta = 1000;
        private static final long tick = 1;
        private Handler uiHandler = new Handler();
        /**
         * True while no run is scheduled; onResume checks it so it never posts a second copy of
         * this runnable.
         */
        private boolean isFrozen = true;
        private long tickFromLauncher;
        private long tickFromInstall;

        @Override
        public void run() {
            // Rescheduling comes first, so the loop keeps going each second until onPause removes
            // the callback.
            uiHandler.postDelayed(this, tickDelta);


            tickFromLauncher += tick;
            tickFromInstall += tick;

            //启动后第N秒
            String taskLauncher = "launchertask_" + tickFromLauncher;
            // Only keys MiliControl reports visible fire an event; at the fifth tick, for example,
            // the key checked is launchertask_5.
            if (MiliControl.GetInstance(ImplBaseMainActivity.this).isVisible(taskLauncher)) {
                MiliControl.GetInstance(ImplBaseMainActivity.this).event(taskLauncher);
            }

            //安装后第N秒
            String taskInstall = "installtask_" + tickFromInstall;
            if (MiliControl.GetInstance(ImplBaseMainActivity.this).isVisible(taskInstall)) {
                MiliControl.GetInstance(ImplBaseMainActivity.this).event(taskInstall);
            }

            // Saves the install count every 60 launch ticks (at 60, 120, 180), so at most about a
            // minute is lost if onPause never runs.
            if (tickFromLauncher % 60 == 0) {
                Utils.SetStorage(getApplicationContext(), "mili_time_from_install", tickFromInstall);
            }
        }


        public void onResume() {
            // Falls back to the in-memory value when nothing is stored, so the first resume keeps
            // 0 and later resumes keep the saved count.
            tickFromInstall = Utils.GetStorage(getApplicationContext(), "mili_time_from_install", tickFromInstall);
            if (isFrozen) {
                isFrozen = false;
                uiHandler.post(this);
            }
        }

        public void onPause() {
            Utils.SetStorage(getApplicationContext(), "mili_time_from_install", tickFromInstall);
            uiHandler.removeCallbacks(this);
            isFrozen = true;
        }
    }


    private HeartTick heartTick;
}
