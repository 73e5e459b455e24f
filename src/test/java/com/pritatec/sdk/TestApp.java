package com.pritatec.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gugame.gusdk.GuGame;
import com.pritatec.sdk.account.MiliAccount;
import com.pritatec.sdk.control.Config;
import com.pritatec.sdk.vivo.MainActivity;
import com.pritatec.sdk.vivo.SplashActivity;
import com.pritatec.sdk.vivo.VerCheckActivity;
import com.pritatec.sdk.web.MediaView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start share: the stand-in server, the main looper run until something
 * holds, permissions granted and web pages loaded as a user and a WebView would, and the SDK's
 * singletons cleared between tests.
 */
public class TestApp {
    public static final File WWW = new File("stubs/www");

    /**
     * A stand-in server over a new folder that holds the given files: path, then content.
     */
    public static StubServer serve(String... pathsAndContents) throws Exception {
        File root = Files.createTempDirectory("www").toFile();
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            File file = new File(root, pathsAndContents[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), pathsAndContents[i + 1].getBytes("UTF-8"));
        }
        StubServer server = new StubServer(root);
        server.start();
        return server;
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, until the condition holds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reports each web page the activity shows as loaded, as the WebView would.
     */
    public static void finishPageLoads(Activity activity) {
        for (MediaView view : Utils.GetViews(MediaView.class, activity.getWindow().getDecorView())) {
            shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        }
    }

    public static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
    }

    /**
     * The next activity the app opens; the system's permission requests are passed over.
     */
    public static Intent nextStartedActivity(final Activity activity) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                finishPageLoads(activity);
                Intent next = shadowOf(activity).peekNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    shadowOf(activity).getNextStartedActivity();
                    return false;
                }
                return next != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The splash with its permissions granted, run until it opens the next screen.
     */
    public static Intent runSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        grantRequestedPermissions(splash);
        return nextStartedActivity(splash);
    }

    /**
     * The splash run through, then the game screen with the extras the version check gives.
     */
    public static ActivityController<MainActivity> startGame() throws Exception {
        runSplash();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("gameUrl", "http://s1.game.example/index.html?ADTAG=ds")
                .putExtra("gameVersion", "1.2.1")
                .putExtra("preloadPath", app.getFilesDir() + "/");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * The whole launch as Android runs it: splash, version check, game screen. Each screen's
     * activity and the text it shows go to out.
     */
    public static MainActivity launch(PrintStream out) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        grantRequestedPermissions(splash);
        final SplashActivity shown = splash;
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Utils.GetViews(MediaView.class, shown.getWindow().getDecorView()).isEmpty();
            }
        });
        out.println(describe(splash));
        Intent intent = nextStartedActivity(splash);

        VerCheckActivity verCheck = Robolectric.buildActivity(VerCheckActivity.class, intent).setup().get();
        out.println(describe(verCheck));
        intent = nextStartedActivity(verCheck);
        out.println(describe(verCheck));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        out.println(describe(main));
        out.println("engine url: " + engineText(main));
        out.println("engine preload path: " + main.nativeAndroid.config.preloadPath);
        return main;
    }

    /**
     * The activity's name and the text and pages it shows.
     */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getName());
        for (View view : Utils.GetViews(View.class, activity.getWindow().getDecorView())) {
            if (view instanceof TextView) sb.append("\n  text: ").append(((TextView) view).getText());
            if (view instanceof WebView) sb.append("\n  page: ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        return sb.toString();
    }

    /**
     * The app's process as the system lists it: in the foreground or not. As on a device, the
     * process is named after the package.
     */
    public static void setForeground(boolean foreground) {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /**
     * What the engine stand-in shows: the game URL it was started with.
     */
    public static CharSequence engineText(com.ds.dnwbdcs.MainActivity activity) {
        return ((TextView) activity.nativeAndroid.getRootFrameLayout().getChildAt(0)).getText();
    }

    /**
     * The texts the stand-in logged under tag.
     */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Clears the singletons, so the next test's application starts afresh.
     */
    public static void reset() throws Exception {
        clear(MiliControl.class, "instance");
        clear(Config.class, "mInstance");
        clear(GudaControl.class, "instance");
        clear(MiliAccount.class, "mInstance");
        clear(GuGame.class, "instance");
        MiliLog.DEBUG = false;
    }

    private static void clear(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
