/*
 * Singleton that starts the GuGame SDK and keeps the flags the SDK reports so other code can query
 * them. init checks a channel id from the package, then checks two runtime permissions, and only
 * then starts SDK init. The SDK callbacks fill locationMap, which isLocationEnabled reads. The
 * InitCallback passed to init is invoked on every path: at once on a zero channel or missing
 * permissions, otherwise 2 seconds after SDK init starts, whether or not the SDK has answered by
 * then. GetInstance overwrites a static context that init casts to Activity, so the last context
 * given must be an Activity.
 */
package com.pritatec.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.gugame.gusdk.BuyInfoCallback;
import com.gugame.gusdk.GuGame;
import com.gugame.gusdk.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GudaControl {
    private static GudaControl instance = null;
    /**
     * Replaced on every GetInstance call, so init uses whichever context was passed most recently.
     */
    private static Context context;
    /**
     * Set once the channel check passes, even if permissions then turn out to be missing. In that
     * case the map stays empty and lookups return false instead of the caller's default.
     */
    private boolean isInitialized = false;
    /**
     * The "h1", "isjidi" and "h3" keys store value == 0. The "1", "2" and "3" keys store value !=
     * 0.
     */
    Map<String, Boolean> locationMap = new HashMap<>();
    /**
     * Created with the looper of the thread that first builds the singleton, which is where the
     * delayed init callback will run.
     */
    private Handler uiHandler = new Handler();

    public interface InitCallback {
        void act();
    }

    public static GudaControl GetInstance(Context co) {
        context = co;
        if (instance == null) {
            instance = new GudaControl();
        }
        return instance;
    }

    public String[] getCheckPermissions() {
        return new String[]{"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION"};
    }

    private static List<String> GetRequestPermissions(Context ctx, String... permissions) {
        List<String> permissionList = new ArrayList<>();
        // The check runs from API 23 on. On older versions the list is always empty, so init
        // goes ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                // Only permissions not yet granted are collected.
                if (ctx.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
        }
        return permissionList;
    }

    public void init(final InitCallback callback) {
        // A channel id of 0 read under the "channelId" key counts as a failed init and skips the
        // SDK entirely.
        int guda_channel = PhoneUtils.getChannelID((Activity) context, "channelId");
        if (guda_channel == 0) {
            Log.i("gg", "guda channelid [0] init error.");
            callback.act();
            return;
        }
        this.isInitialized = true;
        List<String> permissionList = GetRequestPermissions(context, getCheckPermissions());
        // each SDK callback is handled only once
        final boolean[] once = {true, true};
        if (permissionList.size() == 0) {
            // This is posted before the SDK init call, so the caller continues after a fixed 2000
            // ms. locationMap may still be empty at that point.
            this.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.act();
                }
            }, 2000);
            GuGame.getInstance().init((Activity) context, context, true, true, new BuyInfoCallback() {
                @Override
                public void setHappiness(int h1, int isjidi, int h3) {
                    if (once[1]) {
                        once[1] = false;
                        Log.i("gg", String.format("guda init-happiness succ. h1:%d isjidi:%d h3:%d", h1, isjidi, h3));
                        // The mapping is inverted relative to setdrop. For example, h1=0 stores
                        // true, while i1=0 stores "1" as false.
                        locationMap.put("h1", h1 == 0);
                        locationMap.put("isjidi", isjidi == 0);
                        locationMap.put("h3", h3 == 0);
                    }
                }

                @Override
                public void setdrop(int i1, int i2, int i3) {
                    if (once[0]) {
                        once[0] = false;
                        Log.i("gg", String.format("guda init-drop succ. i1:%d i2:%d i3:%d", i1, i2, i3));
                        locationMap.put("1", i1 != 0);
                        locationMap.put("2", i2 != 0);
                        locationMap.put("3", i3 != 0);
                    }
                }

                @Override
                public void setOtherKong(String i1, String i2, String i3) {
                }

                @Override
                public void setMianFei(int murl) {
                }

                @Override
                public void setSound(boolean yes) {
                }

                @Override
                public void setKong(int one_kong, int click_kong, int Banner_kong, int exit) {
                }

                @Override
                public void setMyDlog(int dialog_type) {
                }

                @Override
                public void setMonth(int month) {
                }

                @Override
                public void onCreateAfter() {
                }
            });
            return;
        }
        // With any permission missing, the SDK is never initialised and the callback runs
        // immediately.
        Log.w("gg", "permission refushd:" + TextUtils.join(",", permissionList));
        callback.act();
    }

    /**
     * The def value is returned only before init has passed the channel check. After that, an
     * unknown key yields false. Unboxing is guarded by containsKey, and only non-null Booleans are
     * ever put.
     */
    public boolean isLocationEnabled(String key, boolean def) {
        if (!this.isInitialized) {
            return def;
        }
        if (this.locationMap.containsKey(key)) {
            return this.locationMap.get(key);
        }
        return false;
    }
}
