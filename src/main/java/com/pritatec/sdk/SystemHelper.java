/*
 * Static helpers over PackageManager and ActivityManager: check whether a package is installed,
 * bring this app's task to the front, and tell whether this app's process is in the foreground.
 */
package com.pritatec.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class SystemHelper {

    //判断是否安装的软件
    public static boolean appIsExist(Context context, String pkg) {
        // A blank name returns false without scanning; a null name throws from trim.
        if (!"".equals(pkg.trim())) {
            PackageManager pm = context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also includes packages removed but with data kept, so those
            // match too.
            List<PackageInfo> info = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (int i = 0; i < info.size(); i++) {
                if (info.get(i).packageName.equals(pkg))
                    return true;
            }
        }
        return false;
    }

    public static void setTopApp(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks and moves the first one whose top activity belongs to this
        // package; if none match, nothing happens.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
            if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                activityManager.moveTaskToFront(runningTaskInfo.id, 0);
                return;
            }
        }
    }

    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        String processName = context.getApplicationInfo().processName;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // True only when a process with this app's process name is reported at foreground
            // importance.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }
}
