/*
 * Application subclass with no behavior of its own beyond the platform's default.
 */
package com.ds.dnwbdcs;

import android.app.Application;

public class GameApplication extends Application {
}
