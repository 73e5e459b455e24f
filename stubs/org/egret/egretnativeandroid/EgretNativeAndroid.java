/*
 * Stand-in for the Egret native runtime, a game engine that is not rebuilt here. It keeps the
 * interfaces set on it, shows the game URL it was started with in plain text, and logs what it
 * hands the game; callFromGame is the game page's side calling a registered interface.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
    }

    public final Config config = new Config();
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public boolean initialize(String url) {
        Log.i(TAG, "initialize " + url + " preloadPath:" + config.preloadPath);
        TextView text = new TextView(context);
        text.setText(url);
        rootLayout = new FrameLayout(context);
        rootLayout.addView(text);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    /**
     * What the game receives.
     */
    public void callExternalInterface(String name, String message) {
        Log.i(TAG, name + ":" + message);
    }

    public void callFromGame(String name, String message) {
        interfaces.get(name).callback(message);
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void exitGame() {
        Log.i(TAG, "exitGame");
    }
}
