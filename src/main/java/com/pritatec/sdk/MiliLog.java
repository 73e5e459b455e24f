package com.pritatec.sdk;

import android.util.Log;

/**
 * Log of the SDK. Messages are String.format patterns; a Throwable among the arguments is logged
 * with its stack trace. d only writes while DEBUG is on.
 */
public class MiliLog {
    public static boolean DEBUG = false;
    private static final String TAG = "MiliLog";

    public static void d(String format, Object... args) {
        if (DEBUG) Log.d(TAG, Format(format, args), GetThrowable(args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, Format(format, args), GetThrowable(args));
    }

    public static void w(Throwable tr, String format, Object... args) {
        Log.w(TAG, Format(format, args), tr);
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, Format(format, args), GetThrowable(args));
    }

    public static void e(Throwable tr, String format, Object... args) {
        Log.e(TAG, Format(format, args), tr);
    }

    private static String Format(String format, Object... args) {
        if (args == null || args.length == 0) return String.valueOf(format);
        try {
            return String.format(format, args);
        } catch (Exception e) {
            // A message built by concatenation may hold a stray '%'; it is logged as it is.
            return format;
        }
    }

    private static Throwable GetThrowable(Object... args) {
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Throwable) return (Throwable) arg;
            }
        }
        return null;
    }
}
