/*
 * Splash activity that adds nothing to ImplBaseSplashActivity; all its behavior is inherited.
 */
package com.pritatec.sdk;

public class BaseSplashActivity extends ImplBaseSplashActivity {

}
