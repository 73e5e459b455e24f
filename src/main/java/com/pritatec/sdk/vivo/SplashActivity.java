/*
 * Splash entry point that overrides its parent's target, so VerCheckActivity opens after the
 * splash instead of MainActivity; onCreate only defers to the parent.
 */
package com.pritatec.sdk.vivo;

import android.app.Activity;
import android.os.Bundle;

public class SplashActivity extends ImplSplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Class<? extends Activity> getMainActivity() {
        return VerCheckActivity.class;
    }
}
