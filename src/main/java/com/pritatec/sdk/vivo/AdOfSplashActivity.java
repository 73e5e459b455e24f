/*
 * Splash activity that adds nothing to BaseSplashActivity; the vivo splash classes build on it.
 */
package com.pritatec.sdk.vivo;

import com.pritatec.sdk.BaseSplashActivity;

public class AdOfSplashActivity extends BaseSplashActivity {

}
