/*
 * Stand-in for Umeng push (outside code, not served on any registry): each call logs what it was
 * given; no push service is reached.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static final String TAG = "Umeng";

    public static PushAgent getInstance(Context context) {
        return new PushAgent();
    }

    public void onAppStart() {
        Log.i(TAG, "push onAppStart");
    }

    public void register(IUmengRegisterCallback callback) {
        Log.i(TAG, "push register " + callback);
    }
}
