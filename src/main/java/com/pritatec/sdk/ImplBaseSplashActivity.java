/*
 * Splash activity that shows its layout and asks for the permissions MiliControl lists. It then
 * runs a chain of async steps: update the net config, set up MiliControl for the splash, and fire
 * the splash event. When that event reports the splash closed, the class from getMainActivity is
 * started and the splash finishes. If the activity is paused at that point, the launch waits for
 * onResume.
 */
package com.pritatec.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pritatec.core.type.Action1;
import com.pritatec.sdk.control.Config;

public class ImplBaseSplashActivity extends Activity {

    public static final String AD_SPLASH_ID_KEY = "splash";
    public static int REQUEST_CODE_PERMISSION = 99;

    private boolean isLaunched = false;
    boolean isPaused = false;
    boolean isSplashClosed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pritatec.sdk.base.R.layout.mili_layout_splash_root);
        String[] permissions = MiliControl.GetInstance(this).getCheckPermissions();
        // When no request is needed, the chain starts at once. Otherwise it starts from
        // onRequestPermissionsResult, whatever the grant results are.
        if (!Utils.NeedRequestPermissions(this, REQUEST_CODE_PERMISSION, permissions)) {
            onPermissionChecked();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MiliControl.GetInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            onPermissionChecked();
        }
    }

    protected void onPermissionChecked() {
        Config.UpdateNetConfig(this, new Action1<Boolean>() {
            @Override
            public void act(final Boolean data) {
                // The config callback may arrive off the UI thread, so the next step is posted to
                // it.
                ImplBaseSplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUpdateNetConfig(data);
                    }
                });
            }
        });
    }

    protected void onUpdateNetConfig(Boolean data) {
        MiliControl.GetInstance(ImplBaseSplashActivity.this).initOnSplash(new Action1<Boolean>() {
            @Override
            public void act(Boolean data) {
                onInit(data);
            }
        });
    }

    protected void onInit(Boolean data) {
        MiliControl.GetInstance(ImplBaseSplashActivity.this).event(AD_SPLASH_ID_KEY, new Action1<Boolean>() {
            @Override
            public void act(Boolean data) {
                // Recorded so onResume can launch later if the splash closed while paused.
                isSplashClosed = true;
                if (!isPaused) {
                    launchMainActivity();
                }
            }
        });
    }

    /**
     * With this default null, launchMainActivity only finishes the splash without starting another
     * activity.
     */
    protected Class<? extends Activity> getMainActivity() {
        return null;
    }

    final void launchMainActivity() {
        // The event callback and onResume can both call this; the flag makes the launch happen
        // once.
        if (isLaunched) {
            return;
        }
        isLaunched = true;

        Class<? extends Activity> mainActivityClazz = getMainActivity();
        if (mainActivityClazz != null) {
            Intent launcherIntent = new Intent(ImplBaseSplashActivity.this, mainActivityClazz);
            startActivity(launcherIntent);
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (isSplashClosed) {
            launchMainActivity();
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back and Home key events are returned as unhandled without being passed to super.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return false;
        }
        return super.dispatchKeyEvent(event);
    }

}
