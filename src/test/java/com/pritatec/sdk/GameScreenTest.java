/*
 * Robolectric tests that drive the game screen through its native bridge and lifecycle, and check
 * what reaches the game. Before each test a stub server answers the control config request with
 * CONFIG. After each test the server is stopped and TestApp's state is reset. Messages the game
 * received are read back from a log tag. The SDK's side is checked through MiliControl's event
 * counters and stored values. Some tests also start the com.ds.dnwbdcs screen to contrast its
 * answers with those of the SDK screen.
 */
package com.pritatec.sdk;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;

import com.pritatec.sdk.vivo.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * Four visible events, one launcher task and three install tasks, plus an app_id under
     * customs; the heart-tick test checks which of these ids fire and when.
     */
    private static final String CONFIG = "{\"events\":["
            + "{\"id\":\"launchertask_2\",\"visible\":true},"
            + "{\"id\":\"installtask_3\",\"visible\":true},"
            + "{\"id\":\"installtask_61\",\"visible\":true},"
            + "{\"id\":\"installtask_62\",\"visible\":true}],"
            + "\"customs\":{\"vivo\":{\"app_id\":\"1\"}}}";
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestApp.serve("sdk.game.example/control/config", CONFIG);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestApp.reset();
    }

    /**
     * Starts the com.ds.dnwbdcs screen rather than the SDK's, passing a game url, a version and a
     * preload path ending in a slash under the app's files dir.
     */
    private com.ds.dnwbdcs.MainActivity startOwnGame() {
        Intent intent = new Intent(app, com.ds.dnwbdcs.MainActivity.class)
                .putExtra("gameUrl", "http://s1.game.example/index.html?ADTAG=ds")
                .putExtra("gameVersion", "1.2.1")
                .putExtra("preloadPath", app.getFilesDir() + "/");
        return Robolectric.buildActivity(com.ds.dnwbdcs.MainActivity.class, intent).setup().get();
    }

    /**
     * Lines logged under the game's tag, in order; each stands for a message the game received.
     */
    private static List<String> gameReceived() {
        return TestApp.logs("EgretNativeAndroid");
    }

    /**
     * Both screens should answer loadLan with the default locale's tag: Locale.TAIWAN gives zh-TW
     * and Locale.US gives just en. Locale.setDefault is JVM-wide, so the finally restores it for
     * later tests.
     */
    @Test
    public void loadLanAnswersLanguageTag() throws Exception {
        MainActivity game = TestApp.startGame().get();
        com.ds.dnwbdcs.MainActivity own = startOwnGame();
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.TAIWAN);
            game.nativeAndroid.callFromGame("loadLan", "");
            own.nativeAndroid.callFromGame("loadLan", "");
            Locale.setDefault(Locale.US);
            game.nativeAndroid.callFromGame("loadLan", "");
            own.nativeAndroid.callFromGame("loadLan", "");
        } finally {
            Locale.setDefault(saved);
        }
        List<String> received = gameReceived();
        // Only the last four lines are compared, in the order game, own, game, own, since earlier
        // lines may come from starting the screens.
        assertEquals(Arrays.asList("loadLan:zh-TW", "loadLan:zh-TW", "loadLan:en", "loadLan:en"),
                received.subList(received.size() - 4, received.size()));
    }

    @Test
    public void pageMessagesFireEventsAndComeBack() throws Exception {
        MainActivity game = TestApp.startGame().get();
        MiliControl control = MiliControl.GetInstance(game);

        // The SDK screen counts only the part before the first '|' as an event, so "abc|12|x1"
        // counts abc once and 12 and x1 not at all, and it echoes the whole payload back.
        game.nativeAndroid.callFromGame("sendToNativeForVideo", "abc|12|x1");
        assertEquals(1, control.getEventCounter("abc"));
        assertEquals(0, control.getEventCounter("12"));
        assertEquals(0, control.getEventCounter("x1"));
        assertTrue(gameReceived().contains("sendToJSForVideo:abc|12|x1"));

        // egretCreateAd counts its whole argument, here reward, as one event.
        game.nativeAndroid.callFromGame("egretCreateAd", "reward");
        assertEquals(1, control.getEventCounter("reward"));

        // The counter is read on the same control, so zero for def shows the own screen echoes the
        // payload but counts nothing.
        startOwnGame().nativeAndroid.callFromGame("sendToNativeForVideo", "def|9");
        assertEquals(0, control.getEventCounter("def"));
        assertTrue(gameReceived().contains("sendToJSForVideo:def|9"));
    }

    /**
     * shootVIBRATE should vibrate for 10 ms, as the shadow vibrator records. sdk should answer
     * sdk_ok: followed by the ANDROID_ID set just before.
     */
    @Test
    public void vibrateAndDeviceId() throws Exception {
        MainActivity game = TestApp.startGame().get();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");

        game.nativeAndroid.callFromGame("shootVIBRATE", "");
        assertEquals(10L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        game.nativeAndroid.callFromGame("sdk", "");
        assertTrue(gameReceived().contains("sdk_ok:device-42"));
    }

    /**
     * onResume reaches the game on the first resume. It is not sent again on a resume while
     * TestApp's foreground flag is true, and is sent once more when the flag is false.
     */
    @Test
    public void onResumeReachesGameOnFirstResumeAndAfterBackground() throws Exception {
        ActivityController<MainActivity> game = TestApp.startGame();
        assertEquals(1, Collections.frequency(gameReceived(), "onResume:onResume"));

        TestApp.setForeground(true);
        game.pause().stop().restart().start().resume();
        assertEquals(1, Collections.frequency(gameReceived(), "onResume:onResume"));

        TestApp.setForeground(false);
        game.pause().stop().restart().start().resume();
        assertEquals(2, Collections.frequency(gameReceived(), "onResume:onResume"));
    }

    /**
     * Back key up on the SDK screen opens a dialog. Its negative button leaves the activity
     * running; its positive button finishes it after the 100 ms idle. Back key down on the own
     * screen instead sends exitGame to the game.
     */
    @Test
    public void backKeyAsksToExitOrTellsTheEngine() throws Exception {
        MainActivity game = TestApp.startGame().get();
        KeyEvent backUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        game.dispatchKeyEvent(backUp);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idleFor(100);
        assertFalse(game.isFinishing());

        game.dispatchKeyEvent(backUp);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleFor(100);
        assertTrue(game.isFinishing());

        startOwnGame().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(gameReceived().contains("exitGame"));
    }

    @Test
    public void heartTickFiresVisibleTasksAndKeepsInstallCount() throws Exception {
        ActivityController<MainActivity> game = TestApp.startGame();
        MiliControl control = MiliControl.GetInstance(game.get());
        // After 3 s of idle time, the visible events launchertask_2 and installtask_3 have fired
        // once each, while launchertask_3, absent from CONFIG, has not.
        TestApp.idleFor(3000);
        assertEquals(1, control.getEventCounter("launchertask_2"));
        assertEquals(1, control.getEventCounter("installtask_3"));
        assertEquals(0, control.getEventCounter("launchertask_3"));

        // 57 s more makes 60 in all, so the stored time since install reads 60; after the pause it
        // must still be at least 60.
        TestApp.idleFor(57000);
        assertEquals(60L, Utils.GetStorage(app, "mili_time_from_install", 0L));
        game.pause();
        long installed = Utils.GetStorage(app, "mili_time_from_install", 0L);
        assertTrue(installed >= 60);

        // A second screen on the same intent carries the count on: one more second fires
        // installtask_(installed+1), e.g. installtask_61 when installed is 60, and launchertask_2
        // fires a second time.
        Robolectric.buildActivity(MainActivity.class, game.getIntent()).setup();
        TestApp.idleFor(1000);
        assertEquals(1, control.getEventCounter("installtask_" + (installed + 1)));
        assertEquals(2, control.getEventCounter("launchertask_2"));
    }
}
