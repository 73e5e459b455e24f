/*
 * Runs the launch and version check against the stub server over stubs/www, for both
 * VerCheckActivity classes: the one in this package and com.ds.dnwbdcs.VerCheckActivity. The tests
 * check the extras reaching the game screen, which requests hit the server and in what order, and
 * the files unpacked under the app's files folder. They also check the version stored in the "ver"
 * preferences, the retry dialog after failed downloads, and that zip entries escaping the target
 * folder are refused. tearDown stops the server and clears the SDK singletons.
 */
package com.pritatec.sdk.vivo;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.pritatec.sdk.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Serves the stubs/www tree; requests are recorded in arrival order for the count and
        // prefix checks below.
        server = new StubServer(TestApp.WWW);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestApp.reset();
    }

    @Test
    public void launchReachesGameScreenWithExtras() throws Exception {
        // The printed launch output is discarded; only the final activity is checked.
        MainActivity main = TestApp.launch(new PrintStream(new ByteArrayOutputStream()));

        Intent intent = main.getIntent();
        assertEquals("http://s1.game.example/index.html?ADTAG=ds", intent.getStringExtra("gameUrl"));
        // The version is the server's 1.2.2, not the 1.2.1 that TestApp.startGame passes.
        assertEquals("1.2.2", intent.getStringExtra("gameVersion"));
        assertEquals(app.getFilesDir() + "/", intent.getStringExtra("preloadPath"));
        // The engine gets the game URL with &gameVersion=1.2.2 appended.
        assertEquals("http://s1.game.example/index.html?ADTAG=ds&gameVersion=1.2.2", TestApp.engineText(main).toString());
        assertEquals(app.getFilesDir() + "/", main.nativeAndroid.config.preloadPath);
        assertFalse(main.isFinishing());
    }

    @Test
    public void unchangedVersionGoesStraightToGame() throws Exception {
        // The stored version already matches the server's, so the only request is the check POST
        // and the game opens directly.
        app.getSharedPreferences("ver", Context.MODE_PRIVATE).edit().putString("version", "1.2.2").commit();

        VerCheckActivity verCheck = Robolectric.buildActivity(VerCheckActivity.class).setup().get();
        Intent intent = TestApp.nextStartedActivity(verCheck);

        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1.2.2", intent.getStringExtra("gameVersion"));
        assertEquals(1, server.requests.size());
        assertTrue(server.requests.get(0).startsWith("POST s1.game.example/api?type=vercheck"));
    }

    @Test
    public void downloadUnzipsAndStoresVersion() throws Exception {
        com.ds.dnwbdcs.VerCheckActivity verCheck =
                Robolectric.buildActivity(com.ds.dnwbdcs.VerCheckActivity.class).setup().get();
        Intent intent = TestApp.nextStartedActivity(verCheck);

        assertEquals(com.ds.dnwbdcs.MainActivity.class.getName(), intent.getComponent().getClassName());
        // The second request downloads the package zip named after the version.
        assertTrue(server.requests.get(1).startsWith("GET res.game.example/game/android/packages/1.2.2.zip"));
        // The package unpacks under files/http/<host>, the zip is then deleted, and the version is
        // stored only after this succeeds.
        File gameDir = new File(app.getFilesDir(), "http/s1.game.example");
        assertTrue(new String(Files.readAllBytes(new File(gameDir, "index.html").toPath()), "UTF-8").contains("1.2.2"));
        assertFalse(new File(gameDir, "game.zip").exists());
        assertEquals("1.2.2", app.getSharedPreferences("ver", Context.MODE_PRIVATE).getString("version", null));
    }

    @Test
    public void brokenZipEntersGameWithoutShowingItUnzipped() throws Exception {
        // This server answers the check with version 1.2.2 but serves a body that is not a zip.
        StubServer broken = TestApp.serve("s1.game.example/api", "{\"gv\":\"1.2.2\"}",
                "res.game.example/game/android/packages/1.2.2.zip", "not a zip");
        try {
            com.ds.dnwbdcs.VerCheckActivity verCheck =
                    Robolectric.buildActivity(com.ds.dnwbdcs.VerCheckActivity.class).setup().get();
            Intent intent = TestApp.nextStartedActivity(verCheck);

            assertEquals(com.ds.dnwbdcs.MainActivity.class.getName(), intent.getComponent().getClassName());
            // The game still opens, the loading text stays at the unzip string, and no version is
            // stored, so a later launch checks again.
            assertEquals(app.getString(R.string.unzip), ((TextView) verCheck.findViewById(R.id.loadingText)).getText().toString());
            assertFalse(new File(app.getFilesDir(), "http/s1.game.example/game.zip").exists());
            assertNull(app.getSharedPreferences("ver", Context.MODE_PRIVATE).getString("version", null));
        } finally {
            broken.stop();
        }
    }

    @Test
    public void downloadErrorRetriesOnceThenAsksBeforeRetrying() throws Exception {
        // A folder at the zip's path makes saving fail; four requests (check, download, check,
        // download) are expected before the dialog, so a failure is retried once.
        File blocked = new File(app.getFilesDir(), "http/s1.game.example/game.zip");
        blocked.mkdirs();
        com.ds.dnwbdcs.VerCheckActivity verCheck =
                Robolectric.buildActivity(com.ds.dnwbdcs.VerCheckActivity.class).setup().get();
        TestApp.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });

        assertEquals(4, server.requests.size());
        assertTrue(server.requests.get(2).startsWith("POST s1.game.example/api?type=vercheck"));
        assertFalse(verCheck.isFinishing());
        // The block is removed before the positive button is pressed, so this retry succeeds and
        // stores 1.2.2.
        blocked.delete();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = TestApp.nextStartedActivity(verCheck);
        assertEquals(com.ds.dnwbdcs.MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1.2.2", app.getSharedPreferences("ver", Context.MODE_PRIVATE).getString("version", null));
    }

    @Test
    public void zipEntryOutsideFolderRefused() throws Exception {
        // The zip's only entry, "../evil.txt", points outside the target folder.
        File dir = Files.createTempDirectory("unzip").toFile();
        File zip = new File(dir, "game.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("../evil.txt"));
        out.write("x".getBytes());
        out.close();
        File target = new File(dir, "target");
        target.mkdirs();

        try {
            // buildActivity without setup only constructs the activity, which is enough to call
            // unZipFile; an IOException is expected with nothing written outside the target
            // folder, and the same is checked for the other class.
            Robolectric.buildActivity(VerCheckActivity.class).get().unZipFile(zip.getPath(), target.getPath() + "/");
            fail();
        } catch (IOException e) {
            assertFalse(new File(dir, "evil.txt").exists());
        }
        try {
            Robolectric.buildActivity(com.ds.dnwbdcs.VerCheckActivity.class).get().unZipFile(zip.getPath(), target.getPath() + "/");
            fail();
        } catch (IOException e) {
            assertFalse(new File(dir, "evil.txt").exists());
        }
    }
}
