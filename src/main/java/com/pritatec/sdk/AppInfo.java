/*
 * Holder for an app's name, package, version name and code, and icon, defaulting to empty, zero or
 * null.
 */
package com.pritatec.sdk;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public String appName = "";
    public String packageName = "";
    public String versionName = "";
    public int versionCode = 0;
    public Drawable appIcon = null;
}
