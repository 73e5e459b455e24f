/*
 * Empty application subclass that adds nothing to the game's GameApplication.
 */
package com.pritatec.sdk;

import com.ds.dnwbdcs.GameApplication;

public class OriginMainApplication extends GameApplication {
}
