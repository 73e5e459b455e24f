/*
 * Stand-in for the GuGame SDK's PhoneUtils (outside code, not served on any registry): the
 * channel is the manifest meta-data of that name, 0 when absent.
 */
package com.gugame.gusdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PhoneUtils {
    public static int getChannelID(Activity activity, String name) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
