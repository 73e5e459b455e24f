/*
 * Drives MiliControl events from a running game screen and checks each event's answer and side
 * effects against the rules in the events.json resource, which setUp serves as the config along
 * with an empty login answer. Each test starts the game through TestApp, fires event ids with
 * fire, and waits with await for the first Boolean the event answers. It then reads the lines
 * logged under the tag that traced() reads, to see which follow-up events ran. Ad events are
 * checked through the MediaView pages they open, which page finds by URL. tearDown stops the
 * server and clears the SDK singletons so no state carries from one test to the next.
 */
package com.pritatec.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gugame.gusdk.GuGame;
import com.pritatec.core.type.Action1;
import com.pritatec.sdk.control.BaseHandler;
import com.pritatec.sdk.control.Config;
import com.pritatec.sdk.open.control.OptionChannel;
import com.pritatec.sdk.vivo.MainActivity;
import com.pritatec.sdk.web.MediaView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkEventTest {
    /**
     * Records each request it receives; tests read server.requests and delete files under
     * server.root so that later requests to that path fail.
     */
    private StubServer server;
    private Application app;
    /**
     * Set only by tests that start the game; fire and page read it, so they must not run before
     * TestApp.startGame.
     */
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // events.json is loaded from the classpath next to this class and decoded as UTF-8, then
        // served unchanged as the control config.
        String config = new String(Files.readAllBytes(Paths.get(getClass().getResource("events.json").toURI())), "UTF-8");
        // Arguments come as path, content pairs; the "{}" login answer is what lets the login
        // event succeed until the account test deletes it.
        server = TestApp.serve("sdk.game.example/control/config", config, "account.game.example/login", "{}");
    }

    @After
    public void tearDown() throws Exception {
        // The server is stopped before the singletons are cleared, so a cleared SDK has no live
        // server to talk to.
        server.stop();
        TestApp.reset();
    }

    private List<Boolean> fire(String id) {
        return fire(id, "");
    }

    /**
     * Registers the callback and returns at once, so the list is empty until the event answers and
     * can still grow while the looper runs; delay tests read it after idleFor for that reason. The
     * list is thread-safe so an answer added from any thread is seen by the test.
     */
    private <T> List<Boolean> fire(String id, T data) {
        final List<Boolean> results = new CopyOnWriteArrayList<>();
        MiliControl.GetInstance(game).event(id, new Action1<Boolean>() {
            @Override
            public void act(Boolean result) {
                results.add(result);
            }
        }, data);
        return results;
    }

    /**
     * Runs the main looper through TestApp.idleUntil until one answer arrives, failing with an
     * AssertionError after about 20 s. Only the first answer is returned; any later answers are
     * ignored.
     */
    private static Boolean await(final List<Boolean> results) throws Exception {
        TestApp.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        return results.get(0);
    }

    /**
     * The one-cell array lets the anonymous Callable store its match. Each poll rescans every
     * MediaView under the decor view, and if several have loaded url, the last one in view order
     * wins.
     */
    private MediaView page(final String url) throws Exception {
        final MediaView[] found = new MediaView[1];
        TestApp.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (MediaView view : Utils.GetViews(MediaView.class, game.getWindow().getDecorView())) {
                    if (url.equals(shadowOf(view).getLastLoadedUrl())) found[0] = view;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Checks use membership, so a line logged by an earlier step of the same test still counts
     * later on.
     */
    private static List<String> traced() {
        return TestApp.logs("Umeng");
    }

    @Test
    public void configFromAssetThenNetworkKeptOnFailure() throws Exception {
        // The SDK init line is expected to be logged before the splash runs.
        assertTrue(TestApp.logs("VivoUnionSDK").contains("initSdk appId:100000000 debug:false"));

        TestApp.runSplash();
        // After the splash the app_id is "200"; "vivo.app.key" is not in the config, so the given
        // default comes back.
        assertEquals("200", Config.GetInstance(app).getCustom("vivo.app_id", ""));
        assertEquals("none", Config.GetInstance(app).getCustom("vivo.app.key", "none"));
        // The first recorded request is the config fetch, and its JSON body carries the channel.
        assertTrue(server.requests.get(0).contains("\"gameChannel\":\"vivo\""));

        // With the served file gone the refetch fails, yet the callback is expected to report true
        // and the earlier "200" to stay.
        new File(server.root, "sdk.game.example/control/config").delete();
        final List<Boolean> done = new CopyOnWriteArrayList<>();
        Config.UpdateNetConfig(app, new Action1<Boolean>() {
            @Override
            public void act(Boolean data) {
                done.add(data);
            }
        });
        assertTrue(await(done));
        assertEquals("200", Config.GetInstance(app).getCustom("vivo.app_id", ""));
    }

    @Test
    public void dependPayCallCountAndEventsWithoutOptions() throws Exception {
        game = TestApp.startGame().get();

        // dep answers true, and only the dep_no branch is traced.
        assertTrue(await(fire("dep")));
        assertTrue(traced().contains("onEvent dep_no"));
        assertFalse(traced().contains("onEvent dep_yes"));

        // The first count passes and the second is refused, so this counter allows a single pass
        // in the served rules.
        assertTrue(await(fire("count")));
        assertFalse(await(fire("count")));

        // An id with no rule answers true, and muted answers true while still being traced.
        assertTrue(await(fire("unknown_event")));
        assertTrue(await(fire("muted")));
        assertTrue(traced().contains("onEvent muted"));
    }

    @Test
    public void locationGatesFollowGuGameAnswers() throws Exception {
        // These answers are queued before the game starts; the four location gates below pass or
        // fail according to them.
        GuGame.getInstance().setAnswers(0, 1, 0, 0, 2, 0);
        game = TestApp.startGame().get();

        assertTrue(await(fire("loc_h1")));
        assertFalse(await(fire("loc_isjidi")));
        assertFalse(await(fire("loc_1")));
        assertTrue(await(fire("loc_2")));
    }

    @Test
    public void delayRedirectHoverAndStop() throws Exception {
        game = TestApp.startGame().get();

        // No answer at 2900 ms and exactly one true after 3100 ms, so the delay falls between 2.9
        // and 3.1 s and the answer comes once.
        List<Boolean> late = fire("late");
        TestApp.idleFor(2900);
        assertTrue(late.isEmpty());
        TestApp.idleFor(200);
        assertEquals(Collections.singletonList(true), late);

        // A redirect answers false and a hover true; only the hover's follow-up is traced.
        assertFalse(await(fire("redir")));
        assertTrue(await(fire("hov")));
        assertTrue(traced().contains("onEvent after_hover"));
        assertFalse(traced().contains("onEvent after_redirect"));

        // slow is pending when stop answers true; 6000 ms later slow has still not answered or
        // traced slow_done, so stop cancels pending work.
        List<Boolean> slow = fire("slow");
        assertTrue(await(fire("stop")));
        TestApp.idleFor(6000);
        assertTrue(slow.isEmpty());
        assertFalse(traced().contains("onEvent slow_done"));
    }

    @Test
    public void dailyMaxCheckAndCount() throws Exception {
        game = TestApp.startGame().get();
        // A count of 5 stamped exactly 24 h ago is expected to count as a past day, so the count
        // restarts: two gifts pass, the third is refused, and the stored count ends at 2, not 7.
        Utils.SetStorage(app, "dailymaxcount_gift", 5);
        Utils.SetStorage(app, "dailymaxtime_gift", System.currentTimeMillis() - 24 * 3600 * 1000L);

        assertTrue(await(fire("gift")));
        assertTrue(await(fire("gift")));
        assertFalse(await(fire("gift")));
        assertEquals(2, Utils.GetStorage(app, "dailymaxcount_gift", 0));
    }

    @Test
    public void splashCountsDownAfterLoadThenCloses() throws Exception {
        game = TestApp.startGame().get();

        // The countdown is expected to start only after the page load is reported: no answer at
        // 4900 ms, true by 5100 ms, and the view is then detached.
        List<Boolean> result = fire("splash_ad");
        MediaView view = page("http://ad.game.example/splash.html");
        TestApp.finishPageLoads(game);
        TestApp.idleFor(4900);
        assertTrue(result.isEmpty());
        TestApp.idleFor(200);
        assertEquals(Collections.singletonList(true), result);
        assertNull(view.getParent());
    }

    @Test
    public void bannerInsertBoatAndTheirClose() throws Exception {
        game = TestApp.startGame().get();
        float density = app.getResources().getDisplayMetrics().density;

        List<Boolean> banner = fire("banner_ad");
        MediaView bannerView = page("http://ad.game.example/banner.html");
        TestApp.finishPageLoads(game);
        // Once its page loads, the banner event answers false.
        assertFalse(await(banner));
        ViewGroup bannerContainer = game.findViewById(R.id.mili_banner_container);
        // Width is 360 dp rounded and height is that width divided by 6 in integer division;
        // density 1.0 gives 360 by 60, and 1.5 gives 540 by 90.
        assertEquals(Math.round(360 * density), bannerView.getLayoutParams().width);
        assertEquals(Math.round(360 * density) / 6, bannerView.getLayoutParams().height);

        List<Boolean> insert = fire("insert_ad");
        MediaView insertView = page("http://ad.game.example/insert.html");
        TestApp.finishPageLoads(game);
        // Opening a link from the insert page is expected to start an ACTION_VIEW intent carrying
        // the same URL.
        insertView.openUri("http://shop.game.example/item");
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://shop.game.example/item", opened.getDataString());
        // Dismissing answers the insert event true; the view is gone within 100 ms, and both the
        // click and the close are traced.
        insertView.dismiss();
        assertTrue(await(insert));
        TestApp.idleFor(100);
        assertNull(insertView.getParent());
        assertTrue(traced().contains("onEvent insert_clicked"));
        assertTrue(traced().contains("onEvent insert_closed"));

        List<Boolean> failed = fire("insert_ad");
        MediaView failedView = page("http://ad.game.example/insert.html");
        // A reported load error (code -2) makes the insert answer false without any page load
        // finishing.
        shadowOf(failedView).getWebViewClient().onReceivedError(failedView, -2, "unreachable", "http://ad.game.example/insert.html");
        assertFalse(await(failed));

        // The boat's answer is not checked; 100 ms lets its view be added to the container.
        fire("boat_ad");
        TestApp.idleFor(100);
        ViewGroup boatContainer = game.findViewById(R.id.mili_boat_container);
        MediaView boat = (MediaView) boatContainer.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) boat.getLayoutParams();
        // Size is expected truncated and margins rounded; at density 0.75 that gives 75 by 37
        // (37.5 cut down) and a top margin of 8 (7.5 rounded up).
        assertEquals((int) (100 * density), params.width);
        assertEquals((int) (50 * density), params.height);
        assertEquals(85, params.gravity);
        assertEquals(Math.round(10 * density), params.topMargin);
        assertEquals(Math.round(5 * density), params.leftMargin);
        // The boat loads one of two listed pages, so either URL is accepted.
        assertTrue(Arrays.asList("http://ad.game.example/b1.html", "http://ad.game.example/b2.html")
                .contains(shadowOf(boat).getLastLoadedUrl()));

        // close_ads is expected to empty both the banner and boat containers within 100 ms.
        assertTrue(await(fire("close_ads")));
        TestApp.idleFor(100);
        assertEquals(0, bannerContainer.getChildCount());
        assertEquals(0, boatContainer.getChildCount());
    }

    @Test
    public void queuedAdRefusedForPermissionFreesTheQueue() throws Exception {
        game = TestApp.startGame().get();
        // The handler asks for CAMERA, which the app does not hold yet.
        MiliControl.GetInstance(game).register(new BaseHandler() {
            @Override
            public String[] getRequestPermissions() {
                return new String[]{Manifest.permission.CAMERA};
            }
        }, OptionChannel.undefined);

        // The queued ad is refused while the permission is missing; the second insert_ad can only
        // be shown and answered if that refusal released the queue, otherwise await times out.
        assertFalse(await(fire("insert_ad")));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        List<Boolean> shown = fire("insert_ad");
        MediaView insertView = page("http://ad.game.example/insert.html");
        TestApp.finishPageLoads(game);
        insertView.dismiss();
        assertTrue(await(shown));
    }

    @Test
    public void otherAdTypesReachTheWebHandler() throws Exception {
        game = TestApp.startGame().get();

        // Answers are not checked; page fails the test only if the timer or video page never
        // appears.
        fire("timer_ad");
        page("http://ad.game.example/timer.html").dismiss();
        fire("video_ad");
        page("http://ad.game.example/video.html").dismiss();
        fire("reward_banner_ad");
        MediaView rewardBanner = page("http://ad.game.example/rb.html");
        // The reward banner is expected inside the banner container.
        assertEquals(R.id.mili_banner_container, ((ViewGroup) rewardBanner.getParent()).getId());
    }

    @Test
    public void tracesAndLifecycleReachUmeng() throws Exception {
        ActivityController<MainActivity> controller = TestApp.startGame();
        game = controller.get();

        // A single event with data "7" is expected to log all five level and player traces
        // carrying 7.
        assertTrue(await(fire("lv", "7")));
        assertTrue(traced().containsAll(Arrays.asList("startLevel 7", "finishLevel 7", "failLevel 7",
                "setPlayerLevel 7", "onEvent custom_key 7")));

        // The rules rename key "a" to "b" and keep "c", so the trace reads {b=1, c=2}; the
        // expected text follows the map's toString order.
        Map<String, String> data = new HashMap<>();
        data.put("a", "1");
        data.put("c", "2");
        assertTrue(await(fire("mapped", data)));
        assertTrue(traced().contains("onEvent mapped_key {b=1, c=2}"));

        // Counts earlier onResume lines so the check proves that resume adds exactly one.
        int resumed = Collections.frequency(traced(), "onResume");
        controller.pause();
        assertTrue(traced().contains("onPause"));
        controller.resume();
        assertEquals(resumed + 1, Collections.frequency(traced(), "onResume"));
    }

    @Test
    public void accountEventsAnswerTheChain() throws Exception {
        game = TestApp.startGame().get();

        assertTrue(await(fire("login")));
        // The last recorded request is the login POST, and its body has type 0.
        String login = server.requests.get(server.requests.size() - 1);
        assertTrue(login.startsWith("POST account.game.example/login\n"));
        assertTrue(login.contains("\"type\":0"));
        assertTrue(await(fire("logout")));
        assertTrue(await(fire("bind")));
        assertTrue(await(fire("unbind")));

        // With the login answer removed, login answers false.
        new File(server.root, "account.game.example/login").delete();
        assertFalse(await(fire("login")));
    }
}
