/*
 * Stand-in for Umeng's common SDK (analytics, outside code not served on any registry): each
 * call logs what it was given.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static final String TAG = "Umeng";

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "setLogEnabled " + enabled);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i(TAG, "init appKey:" + appKey + " channel:" + channel + " deviceType:" + deviceType);
    }

    public static String[] getTestDeviceInfo(Context context) {
        return new String[]{getUMIDString(context)};
    }

    public static String getUMIDString(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
