/*
 * Adds nothing to ImplMainActivity; the tests start it as the game screen.
 */
package com.pritatec.sdk.vivo;

public class MainActivity extends ImplMainActivity {

}
