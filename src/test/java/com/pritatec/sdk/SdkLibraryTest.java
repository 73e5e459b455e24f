/*
 * Calls the Utils, SystemHelper and DownloadHelper.INST helpers directly, without a game screen,
 * against a stub server holding a two-line ok page and a bad.500 file. The listener and the
 * download state record every callback as text in calls. answers runs the looper until the last
 * entry starts with a prefix, then returns the entries and clears them, so each check sees only
 * its own calls. tearDown stops the server and clears the SDK singletons.
 */
package com.pritatec.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.pritatec.sdk.utils.DownloadHelper;
import com.pritatec.sdk.utils.IDownloadState;
import com.pritatec.sdk.utils.IResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkLibraryTest {
    /**
     * Thread-safe so that callbacks added from any thread are visible while idleUntil polls it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private StubServer server;
    private Application app;

    private final IResponseListener listener = new IResponseListener() {
        @Override
        public void onSuccess(String response) {
            // Entries start with "success " or "error " so answers can wait on either prefix.
            calls.add("success " + response);
        }

        @Override
        public void onError(String error) {
            calls.add("error " + error);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestApp.serve("api.game.example/ok", "line1\nline2", "api.game.example/bad.500", "oops");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestApp.reset();
    }

    /**
     * What the listener heard, up to an answer that starts with last.
     */
    private List<String> answers(final String last) throws Exception {
        TestApp.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every string starts with "", so answer("") waits for any first callback.
                return !calls.isEmpty() && calls.get(calls.size() - 1).startsWith(last);
            }
        });
        // Copied before clearing, so the returned list keeps this round's calls.
        List<String> answers = new ArrayList<>(calls);
        calls.clear();
        return answers;
    }

    private String answer(String last) throws Exception {
        List<String> answers = answers(last);
        return answers.get(answers.size() - 1);
    }

    @Test
    public void downloadApkIntoDownloads() throws Exception {
        // External storage is marked mounted so the public Downloads folder can be made and used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // 3000 bytes of 7 are served under the cdn path for the byte-for-byte check below.
        byte[] apk = new byte[3000];
        Arrays.fill(apk, (byte) 7);
        new File(server.root, "cdn.game.example/app").mkdirs();
        Files.write(new File(server.root, "cdn.game.example/app/game.apk").toPath(), apk);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IDownloadState state = new IDownloadState() {
            @Override
            public void onDownloadStart() {
                calls.add("start");
            }

            @Override
            public void onProgress(int progress, int total) {
                calls.add("progress " + progress + "/" + total);
            }

            @Override
            public void onDownloadComplete(String savePath, String apkName) {
                calls.add("complete " + savePath + " " + apkName);
            }

            @Override
            public void onDownloadError(String error) {
                calls.add("error " + error);
            }
        };

        // Expected order: start first, the last progress at 3000/3000, then complete with the
        // Downloads path and the file name taken from the URL.
        DownloadHelper.INST.downloadAPK("http://cdn.game.example/app/game.apk", activity, state);
        List<String> heard = answers("complete");
        assertEquals("start", heard.get(0));
        assertEquals("progress 3000/3000", heard.get(heard.size() - 2));
        assertEquals("complete " + downloads.getPath() + " game.apk", heard.get(heard.size() - 1));
        assertArrayEquals(apk, Files.readAllBytes(new File(downloads, "game.apk").toPath()));

        // evil.apk in Downloads is a link to a file outside; the download must be refused by name
        // and the linked file must still read "kept".
        File outside = new File(Files.createTempDirectory("outside").toFile(), "evil.apk");
        Files.write(outside.toPath(), "kept".getBytes());
        Files.createSymbolicLink(new File(downloads, "evil.apk").toPath(), outside.toPath());
        DownloadHelper.INST.downloadAPK("http://cdn.game.example/app/evil.apk", activity, state);
        assertEquals("error Invalid file name: evil.apk", answer("error"));
        assertEquals("kept", new String(Files.readAllBytes(outside.toPath())));
    }

    @Test
    public void httpHelpersAnswerBodyOrError() throws Exception {
        // A GET answers only the first body line, "line1"; an unserved path answers "error code
        // 404".
        Utils.doGetRequest("http://api.game.example/ok", listener);
        assertEquals("success line1", answer(""));
        Utils.doGetRequest("http://api.game.example/missing", listener);
        assertEquals("error code 404", answer(""));

        Utils.doJsonPost("http://api.game.example/ok", "{\"a\":1}", listener);
        assertEquals("success line1", answer(""));
        // The stub records method, path, a newline, then the body.
        assertEquals("POST api.game.example/ok\n{\"a\":1}", server.requests.get(server.requests.size() - 1));
        // /bad, served from the file bad.500, is expected to answer 500.
        Utils.doJsonPost("http://api.game.example/bad", "{}", listener);
        assertEquals("error code 500", answer(""));

        // LinkedHashMap keeps user before score, so the JSON body can be compared exactly.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("user", "u7");
        params.put("score", "42");
        Utils.sendMessage(app, "http://api.game.example/ok", params, listener);
        // Unlike the other two helpers, sendMessage passes the whole body, newline included.
        assertEquals("success line1\nline2", answer(""));
        assertEquals("POST api.game.example/ok\n{\"user\":\"u7\",\"score\":\"42\"}", server.requests.get(server.requests.size() - 1));
        Utils.sendMessage(app, "http://api.game.example/bad", Collections.<String, String>emptyMap(), listener);
        // Its error text takes the form "500=====".
        assertEquals("error 500=====", answer(""));
    }

    @Test
    public void permissionsFromApi23AndDeviceIdWithoutThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 23 so the runtime-permission path runs, and it is restored in
        // finally even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            assertEquals(Collections.singletonList(Manifest.permission.READ_PHONE_STATE),
                    Utils.GetRequestPermissions(app, Manifest.permission.READ_PHONE_STATE));
            // Reports that a request is needed and issues it with request code 5.
            assertTrue(Utils.NeedRequestPermissions(activity, 5, Manifest.permission.READ_PHONE_STATE));
            assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // Without phone-state permission the device id is expected to be "".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals("", Utils.getDeviceUDID(app));
    }

    @Test
    public void systemHelpers() throws Exception {
        // The own package is found, while an unknown name and a blank name are not.
        assertTrue(SystemHelper.appIsExist(app, app.getPackageName()));
        assertFalse(SystemHelper.appIsExist(app, "com.example.none"));
        assertFalse(SystemHelper.appIsExist(app, " "));

        TestApp.setForeground(true);
        assertTrue(SystemHelper.isRunningForeground(app));
        TestApp.setForeground(false);
        assertFalse(SystemHelper.isRunningForeground(app));

        // Tasks list another app first and this app second with id 7; the test only checks that
        // setTopApp returns without throwing.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
        own.topActivity = new ComponentName(app, "com.pritatec.sdk.vivo.MainActivity");
        own.id = 7;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Arrays.asList(other, own));
        SystemHelper.setTopApp(app);
    }
}
