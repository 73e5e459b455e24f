/*
 * Hosts an Egret native game inside one Android activity and bridges messages between the game's
 * JavaScript and Android. onCreate reads the game URL, preload directory and version from the
 * launching intent, then enterGame configures the runtime, registers the named JS-to-native
 * handlers and swaps in the runtime's view. The lifecycle callbacks forward pause and resume to
 * the runtime. A shared active flag, cleared in onStop and set in onResume, decides when the game
 * is sent an "onResume" message.
 */
package com.ds.dnwbdcs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.Locale;

import com.pritatec.sdk.SystemHelper;
import com.pritatec.sdk.Utils;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {
    private final String TAG = "MainActivity";

    public EgretNativeAndroid nativeAndroid;
    private static final int REQUEST_EXTERNAL_STORAGE = 1001;

    private String gameUrl;
    private String preloadPath;
    private String gameVersion;
    /**
     * Starts false, so the very first onResume also sends "onResume" to the game, as long as the
     * runtime object exists.
     */
    public boolean active = false;

    private long leaveTime; //退到后台的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        gameUrl = intent.getStringExtra("gameUrl");
        preloadPath = intent.getStringExtra("preloadPath");
        gameVersion = intent.getStringExtra("gameVersion");
        // Adds the version as one more query parameter joined with "&", so gameUrl is expected to
        // already carry a query string, e.g. "…?a=1" with version "2" becomes
        // "…?a=1&gameVersion=2".
        gameUrl = gameUrl + "&gameVersion="+gameVersion;
        enterGame();

    }

    private void enterGame() {
        nativeAndroid = new EgretNativeAndroid(this);

        // If this check fails, only a toast is shown and the activity_main layout set in onCreate
        // stays on screen.
        if (nativeAndroid.checkGlEsVersion()) {
            nativeAndroid.config.showFPS = false;
            nativeAndroid.config.disableNativeRender = true;
            nativeAndroid.config.clearCache = false;
            nativeAndroid.config.loadingTimeout = -1;         /* 加载超时时间，单位毫秒；值为-1代表没有限制 */

            // Every handler and preloadPath is set before initialize(gameUrl) is called.
            setExternalInterfaces();
            setSDKExtInterfaces();
            nativeAndroid.config.preloadPath = preloadPath;  /* 游戏预加载资源的目录 */
            if (nativeAndroid.initialize(gameUrl)) {
                // On success the runtime's root layout replaces the layout set in onCreate.
                setContentView(nativeAndroid.getRootFrameLayout());
            } else {
                Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        // The runtime object is created in enterGame, so this guard only matters if a lifecycle
        // call arrives before it exists.
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }

        super.onPause();

    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    protected void onStop() {
        //判断是否在后台
        if (!SystemHelper.isRunningForeground(getApplicationContext())) {
            setActive(false);
            leaveTime = System.currentTimeMillis();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // For example, after going home and coming back, active is false here, so the game gets
        // "onResume" once and the flag is set again; resume() is called every time regardless.
        if (!isActive()) {
            setActive(true);
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("onResume", "onResume");
            }
        }

        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }

        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Asks the runtime to exit the game, then still falls through to the default key
            // handling.
            nativeAndroid.exitGame();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    protected void setExternalInterfaces() {


        // Replies on the same "loadLan" name with the device's first preferred language, taken
        // from LocaleList on API 24 and above, or from the default Locale on older versions.
        nativeAndroid.setExternalInterface("loadLan", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Locale locale;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = LocaleList.getDefault().get(0);
                } else {
                    locale = Locale.getDefault();
                }
                String code = locale.getLanguage();
                // Only Chinese locales get a country suffix, e.g. zh with CN gives "zh-CN", while
                // English yields just "en".
                if (code.startsWith("zh")) {
                    code = locale.getLanguage() + "-" + locale.getCountry();
                }

                Log.e(TAG, "======code : loadLan :" + code);
                nativeAndroid.callExternalInterface("loadLan", code);
            }
        });

        nativeAndroid.setExternalInterface("getGameId", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "======code : getGameId :" + message);
            }
        });

        nativeAndroid.setExternalInterface("sendToNativeForVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "======code - sendToNativeForVideo :" + message);
                // Echoes the received message straight back to the game under the name
                // "sendToJSForVideo".
                nativeAndroid.callExternalInterface("sendToJSForVideo", message);
            }
        });


        nativeAndroid.setExternalInterface("copyGameDownUrl", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });


        nativeAndroid.setExternalInterface("shootVIBRATE", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Each call from the game triggers TipHelper.Vibrate with the value 10L.
                TipHelper.Vibrate(MainActivity.this, 10L);
            }
        });


        nativeAndroid.setExternalInterface("egretCreateAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "======code - egretCreateAd :" + message);
            }
        });


    }

    private void setSDKExtInterfaces() {
        nativeAndroid.setExternalInterface("sdk", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String deviceID = Utils.GetDeviceId(MainActivity.this);
                Log.i(TAG,"deviceId:" + deviceID);
                // Answers the game's "sdk" call on a different name, "sdk_ok", passing the string
                // from Utils.GetDeviceId as the message.
                nativeAndroid.callExternalInterface("sdk_ok",deviceID);
            }
        });
    }

    private void alertSDKError(){
        AlertDialog.Builder alert= new AlertDialog.Builder(this);
        alert.setTitle("网络异常");
        alert.setMessage("游戏初始化失败");
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){

            }
        });
        AlertDialog alertDialog =alert.show();
        // Touching outside the dialog does not dismiss it, so only the button or back key closes
        // it.
        alertDialog.setCanceledOnTouchOutside(false);
    }

}
