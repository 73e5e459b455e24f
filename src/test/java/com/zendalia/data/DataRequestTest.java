/*
 * Runs each content request and processor against the stub server and checks what its listener, or
 * else its log, reports for a success, error statuses, a missing file and no connection. setUp
 * gets a fresh server for each test through TestApp. answer writes the file the server will send
 * for a path, run fires the request and waits for its first outcome, and lastRequest reads back
 * the URL the server saw. Within one test the same request object is reused, so each answer call
 * must replace the previous one before the next run.
 */
package com.zendalia.data;

import android.content.Context;

import com.pritatec.sdk.TestApp;
import com.zendalia.data.content.raw.listener.IHjRequestItemDetailListener;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.content.raw.video.HjVideoDetail;
import com.zendalia.data.content.raw.video.HjVideoListItem;
import com.zendalia.data.content.raw.video.VideoDetailRequest;
import com.zendalia.data.content.raw.video.VideoFilterListRequest;
import com.zendalia.data.content.raw.video.VideoListRequest;
import com.zendalia.data.content.raw.video.VideoRecommendListRequest;
import com.zendalia.data.download.SendDownloadInfoProcessor;
import com.zendalia.data.processor.AbstractProcessor;
import com.zendalia.data.switcher.RequestSwitcherProcessor;
import com.zendalia.data.switcher.SwitcherCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataRequestTest {
    /**
     * A page with totalCount 9, hasMore true, extraInfo x and timestamp 5, two items v1 and v2 and
     * one hot item h1; the expected success strings echo these values in that order.
     */
    private static final String PAGE = "{\"totalCount\":9,\"hasMore\":true,\"extraInfo\":\"x\",\"timestamp\":5,"
            + "\"items\":[{\"id\":\"v1\",\"title\":\"a\"},{\"id\":\"v2\",\"title\":\"b\"}],\"hot\":[{\"id\":\"h1\",\"title\":\"c\"}]}";
    /**
     * No items, which the list requests report through onEmpty rather than onSuccess.
     */
    private static final String EMPTY = "{\"totalCount\":0,\"hasMore\":false,\"timestamp\":5,\"items\":[],\"hot\":[]}";
    /**
     * Sent with a non-200 status; its errorCode 7 and errorMessage busy appear in the onFailed
     * string, while a 404 with no body gives -1 and network error instead.
     */
    private static final String ERROR = "{\"errorCode\":7,\"errorMessage\":\"busy\"}";

    /**
     * Outcome strings from the listeners; a copy-on-write list, so run's polling can read it while
     * a callback adds to it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private StubServer server;
    private Context context;

    /**
     * Flattens each callback to one string, so tests compare outcomes with plain assertEquals; for
     * example onSuccess(9, true, null, 5, [v1, v2]) becomes success 9 true null 5 v1 v2.
     */
    private final IHjRequestItemListListener<HjVideoListItem> listListener = new IHjRequestItemListListener<HjVideoListItem>() {
        @Override
        public void onSuccess(int totalCount, boolean hasMore, String extraInfo, long timestamp, List<HjVideoListItem> items) {
            StringBuilder ids = new StringBuilder();
            for (HjVideoListItem item : items) ids.append(" ").append(item.id);
            calls.add("success " + totalCount + " " + hasMore + " " + extraInfo + " " + timestamp + ids);
        }

        @Override
        public void onEmpty() {
            calls.add("empty");
        }

        @Override
        public void onFailed(int status, int errorCode, String errorMessage) {
            calls.add("failed " + status + " " + errorCode + " " + errorMessage);
        }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A new stub server for each test; tearDown stops it, which clears the proxy properties.
        server = TestApp.serve();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestApp.reset();
    }

    /**
     * What the content host answers at path: a body with status 200, or with another status, or
     * (null) nothing.
     */
    private void answer(String path, int status, String body) throws Exception {
        File file = new File(server.root, "content.game.example" + path);
        file.getParentFile().mkdirs();
        // Clears every file beside the path first, since the server prefers a plain file over one
        // suffixed with a status: a leftover list would otherwise shadow a new list.500, and with
        // a null body nothing is left, so the server answers 404.
        for (File old : file.getParentFile().listFiles()) old.delete();
        // Status 200 writes the path itself and other statuses add a suffix; for example
        // /video/list with 500 becomes video/list.500 under the content host's folder.
        if (body != null) Files.write(new File(file.getPath() + (status == 200 ? "" : "." + status)).toPath(), body.getBytes("UTF-8"));
    }

    /**
     * The request's first answer: to its listener, or else to the log under tag.
     */
    private String run(AbstractProcessor request, final String tag) throws Exception {
        calls.clear();
        // Counts the tag's log lines beforehand so that only a line added by this request counts
        // as its outcome.
        final int logged = TestApp.logs(tag).size();
        request.request();
        // Waits until either a listener has recorded a call or a new log line has appeared under
        // the tag.
        TestApp.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !calls.isEmpty() || TestApp.logs(tag).size() > logged;
            }
        });
        // Prefers the listener's first call; otherwise returns the first log line written since
        // the count, which is how processors without a listener are checked.
        return calls.isEmpty() ? TestApp.logs(tag).get(logged) : calls.get(0);
    }

    private String runOffline(AbstractProcessor request, String tag) throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 yields a free port, which is closed again so the proxy points where
        // nothing listens and the connection fails, which the listener reports with status 0.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            return run(request, tag);
        } finally {
            // Restores the stub server's port so that later runs in the same test reach it again.
            System.setProperty("http.proxyPort", port);
        }
    }

    /**
     * Checks one list request against six answers in turn: a page, an empty page, a body that is
     * not JSON, a 500 with an error body, a 404 with none, and no connection.
     */
    private void checkListOutcomes(String path, AbstractProcessor request, String success) throws Exception {
        answer(path, 200, PAGE);
        assertEquals(success, run(request, ""));
        answer(path, 200, EMPTY);
        assertEquals("empty", run(request, ""));
        answer(path, 200, "<html>");
        assertEquals("failed 200 -2 parse error", run(request, ""));
        answer(path, 500, ERROR);
        assertEquals("failed 500 7 busy", run(request, ""));
        answer(path, 404, null);
        assertEquals("failed 404 -1 network error", run(request, ""));
        assertEquals("failed 0 -1 network error", runOffline(request, ""));
    }

    private String lastRequest() {
        // Keeps only the first line of the newest recorded request, METHOD host/path?query,
        // dropping the body the server stores on the next line.
        return server.requests.get(server.requests.size() - 1).split("\n")[0];
    }

    @Test
    public void videoListRequest() throws Exception {
        VideoListRequest request = new VideoListRequest(context, "c1", 20, 2, 1);
        request.setListener(listListener);
        // The plain list request reports extraInfo as null although PAGE carries x, unlike the
        // filter and recommend requests.
        checkListOutcomes("/video/list", request, "success 9 true null 5 v1 v2");
        assertEquals("GET content.game.example/video/list?categoryId=c1&pageSize=20&pageIndex=2&sortType=1", lastRequest());
    }

    @Test
    public void videoFilterListRequest() throws Exception {
        VideoFilterListRequest request = new VideoFilterListRequest(context, "c1", "k", "t", 3, 10, 1, 4);
        request.setListener(listListener);
        checkListOutcomes("/video/filter", request, "success 9 true x 5 v1 v2");
        assertEquals("GET content.game.example/video/filter?categoryId=c1&keyword=k&tag=t&sortType=3&pageSize=10&pageIndex=1&flags=4", lastRequest());
    }

    @Test
    public void videoRecommendListRequest() throws Exception {
        VideoRecommendListRequest request = new VideoRecommendListRequest(context, 2, "c1", "t", null, 10, 1, 0, true);
        request.setListener(listListener);
        // With the last argument true, the hot item h1 comes before the page items.
        checkListOutcomes("/video/recommend", request, "success 9 true x 5 h1 v1 v2");
        assertEquals("GET content.game.example/video/recommend?channelId=2&category=c1&tag=t&pageSize=10&pageIndex=1&sortType=0&includeHot=true", lastRequest());
    }

    @Test
    public void videoDetailRequest() throws Exception {
        VideoDetailRequest request = new VideoDetailRequest(context, "v1", 2);
        request.setListener(new IHjRequestItemDetailListener<HjVideoDetail>() {
            @Override
            public void onSuccess(HjVideoDetail item) {
                calls.add("success " + item.id + " " + item.title + " " + item.url);
            }

            @Override
            public void onFailed(int status, int errorCode, String errorMessage) {
                calls.add("failed " + status + " " + errorCode + " " + errorMessage);
            }
        });
        answer("/video/detail", 200, "{\"id\":\"v1\",\"title\":\"a\",\"url\":\"http://v/1.mp4\"}");
        assertEquals("success v1 a http://v/1.mp4", run(request, ""));
        assertEquals("GET content.game.example/video/detail?videoId=v1&mediaType=2", lastRequest());
        // A detail without title and url counts as a parse error, not as a success with empty
        // fields.
        answer("/video/detail", 200, "{\"id\":\"v1\"}");
        assertEquals("failed 200 -2 parse error", run(request, ""));
        answer("/video/detail", 503, ERROR);
        assertEquals("failed 503 7 busy", run(request, ""));
        answer("/video/detail", 404, null);
        assertEquals("failed 404 -1 network error", run(request, ""));
        assertEquals("failed 0 -1 network error", runOffline(request, ""));
    }

    @Test
    public void sendDownloadInfoProcessor() throws Exception {
        SendDownloadInfoProcessor processor = new SendDownloadInfoProcessor(context, "apk1");
        String tag = "HjSendDownloadInfoProcessor";
        answer("/download/info", 200, "{\"succ\":0}");
        // This processor has no listener, so each outcome is the first line it logs under its tag.
        assertEquals("SendDownloadSuccess~", run(processor, tag));
        assertEquals("GET content.game.example/download/info?info=apk1", lastRequest());
        answer("/download/info", 200, "[]");
        // A 200 answer that lacks succ 0 is logged as a failed send, not as an error status.
        assertEquals("not really sendDownloadSuccess!!!maybe network respond error!!!", run(processor, tag));
        answer("/download/info", 500, "down");
        assertEquals("onErrorReceived. StatusCode = 500;errorInfo = down", run(processor, tag));
        answer("/download/info", 404, null);
        assertEquals("onErrorReceived. StatusCode = 404;errorInfo = ", run(processor, tag));
        assertEquals("onNetworkError", runOffline(processor, tag));
    }

    @Test
    public void requestSwitcherProcessor() throws Exception {
        RequestSwitcherProcessor processor = new RequestSwitcherProcessor(context, new SwitcherCallback() {
            @Override
            public void onSwitchResult(int result) {
                calls.add("switch " + result);
            }
        });
        String tag = "HjRequestSwitcherProcessor";
        answer("/switcher", 200, "{\"succ\":\"1\"}");
        assertEquals("switch 1", run(processor, tag));
        assertEquals("GET content.game.example/switcher", lastRequest());
        answer("/switcher", 500, "down");
        assertEquals("onErrorReceived. StatusCode = 500;errorInfo = down", run(processor, tag));
        answer("/switcher", 404, null);
        assertEquals("onErrorReceived. StatusCode = 404;errorInfo = ", run(processor, tag));
        assertEquals("onNetworkError", runOffline(processor, tag));

        // A 200 answer without succ must not reach the callback: the request is idled, given 300
        // ms of real time for background work, and idled again so that anything it posted to the
        // main thread has run before the check that nothing was recorded.
        answer("/switcher", 200, "{}");
        calls.clear();
        processor.request();
        TestApp.idleFor(100);
        Thread.sleep(300);
        TestApp.idleFor(100);
        assertTrue(calls.isEmpty());
    }
}
