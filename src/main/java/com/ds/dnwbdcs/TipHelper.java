/*
 * Vibrates the device for a given number of milliseconds, using the system vibrator service
 * reached through an activity.
 */
package com.ds.dnwbdcs;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class TipHelper {
    public static void Vibrate(final Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
}
