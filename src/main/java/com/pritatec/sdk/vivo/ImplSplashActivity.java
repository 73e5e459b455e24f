/*
 * Splash activity that sends the user on to MainActivity once the splash finishes.
 */
package com.pritatec.sdk.vivo;

import android.app.Activity;

public class ImplSplashActivity extends AdOfSplashActivity {
    @Override
    protected Class<? extends Activity> getMainActivity() {
        return MainActivity.class;
    }
}
