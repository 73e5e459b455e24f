/*
 * Registers named callbacks that the Egret native player can invoke from the game's script side,
 * and makes the back key need two presses to leave the game. The "loadLan" handler works out a
 * language code and sends it back to script under the same name. Video and ad messages become
 * events on the MiliControl singleton, and vibration goes to TipHelper. Back-key handling keeps a
 * deadline in exitTime, and only a release before that deadline reaches the default handling.
 */
package com.pritatec.sdk;

import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ds.dnwbdcs.TipHelper;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.Locale;

public class BaseMainActivity extends ImplBaseMainActivity {
    private final String TAG = "MainActivity";
    /**
     * Deadline in epoch milliseconds for a second back press. It starts at 0, so the first press
     * after launch always shows the toast.
     */
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setExternalInterfaces() {
        this.nativeAndroid.setExternalInterface("loadLan", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String language;
                Locale locale;
                // From API 24 on, the first entry of the user's preferred-locale list is used.
                // Older versions fall back to the single default locale.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = LocaleList.getDefault().get(0);
                } else {
                    locale = Locale.getDefault();
                }
                // Only Chinese keeps its region, because the script needs to tell regional
                // variants apart. For example, zh_TW gives "zh-TW" while en_US gives just "en".
                if (locale.getLanguage().startsWith("zh")) {
                    language = locale.getLanguage() + "-" + locale.getCountry();
                } else {
                    language = locale.getLanguage();
                }
                Log.e(TAG, "======code : loadLan :" + language);
                BaseMainActivity.this.nativeAndroid.callExternalInterface("loadLan", language);
            }
        });
        this.nativeAndroid.setExternalInterface("getGameId", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "======code : getGameId :" + message);
            }
        });
        this.nativeAndroid.setExternalInterface("sendToNativeForVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The split is on a literal pipe. For example, "ad|3|video" sends events "ad" and
                // "video" and skips "3". The full, unfiltered message is then echoed back to
                // script as "sendToJSForVideo".
                String[] str = message.split("\\|");
                for (int i = 0; i < str.length; i++) {
                    MiliLog.d("*=*=*=*" + str[i] + "\n");
                    // matches() needs the whole token to be ASCII letters, so empty tokens and
                    // tokens holding digits or spaces never become events.
                    if (str[i].matches("[a-zA-Z]+")) {
                        MiliControl.GetInstance(BaseMainActivity.this).event(str[i]);
                    }
                }
                Log.e(TAG, "======code 22222- sendToNativeForVideo :" + message);
                BaseMainActivity.this.nativeAndroid.callExternalInterface("sendToJSForVideo", message);
            }
        });
        this.nativeAndroid.setExternalInterface("copyGameDownUrl", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        this.nativeAndroid.setExternalInterface("shootVIBRATE", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                TipHelper.Vibrate(BaseMainActivity.this, 10L);
            }
        });
        this.nativeAndroid.setExternalInterface("egretCreateAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                MiliLog.d("egretCreateAd =*=*=>" + message);
                // Unlike sendToNativeForVideo, the message is passed through whole, without
                // splitting or filtering.
                MiliControl.GetInstance(BaseMainActivity.this).event(message);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's release is intercepted. Every other key passes through.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(event);
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime <= this.exitTime) {
            return super.dispatchKeyEvent(event);
        }
        // Example: a first release at t=10,000 sets the deadline to 13,000. A second release at
        // 12,000 passes to super, while one at 14,000 shows the toast again and resets the window.
        this.exitTime = currentTime + 3000;
        Toast.makeText(getApplicationContext(), "再次点击退出游戏", Toast.LENGTH_SHORT).show();
        // Returning false without calling super keeps this release from reaching the default back
        // handling.
        return false;
    }
}
