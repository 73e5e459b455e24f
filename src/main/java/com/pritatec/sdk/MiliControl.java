/*
 * Turns a named event into a chain of configured options and sends each option to registered
 * IHandler implementations. event() reads the Option[] for an id from Config and builds a queue of
 * continuations. Each continuation checks the option's depend, count and location rules, then
 * posts runOption on the UI handler after the option's delay. runOption picks an action by type:
 * ad types go through eventAd and runEventAd, where full-screen ads run one at a time through
 * adQueue and isRunningEventAd. register() must add at least one handler before any option is
 * routed, and initOnSplash sets isInitialized, which gates event() and most lifecycle forwarding.
 */
package com.pritatec.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pritatec.core.type.Action1;
import com.pritatec.sdk.control.Config;
import com.pritatec.sdk.control.Event;
import com.pritatec.sdk.control.IHandler;
import com.pritatec.sdk.control.Option;
import com.pritatec.sdk.open.control.OptionChannel;
import com.pritatec.sdk.open.control.OptionDepend;
import com.pritatec.sdk.open.control.OptionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class MiliControl implements IHandler {

    /**
     * Replaced on every GetInstance call, so the last caller's context is used for Config, toasts,
     * progress dialogs and the Activity cast in eventKitExit.
     */
    public static Context context;
    private static MiliControl instance;

    /**
     * Creates the single instance on the first call only, but overwrites the static context on
     * every call, even when the instance already exists.
     */
    public static MiliControl GetInstance(Context context) {
        MiliControl.context = context;

        if (instance == null) {
            instance = new MiliControl();
        }
        return instance;
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * first calls GetInstance; runOnMainThread only reaches the main thread if that thread is the
     * main thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Maps a key to its pending wrapped runnable, so there is at most one pending task per key;
     * event() uses the event id as the key.
     */
    Map<String, Runnable> cachedUiHandlerMap = new HashMap<>();

    // 不间断事件队列
    private Queue<Object[]> adQueue;
    /**
     * Guards adQueue: true while a queued full-screen ad is running, and cleared when that ad
     * reports error, undefined or close, or fails the permission check.
     */
    boolean isRunningEventAd;

    /**
     * With a non-empty key, a task not yet run under the same key is cancelled and replaced. For
     * example, if event "a" posts an option with a 2000 ms delay and "a" fires again within that
     * time, only the second posting runs. A null or empty key posts without tracking.
     */
    final void runOnMainThread(final String key, Runnable runnable, long delayMillis) {
        if (!TextUtils.isEmpty(key)) {
            if (cachedUiHandlerMap.containsKey(key)) {
                uiHandler.removeCallbacks(cachedUiHandlerMap.get(key));
                cachedUiHandlerMap.remove(key);
            }
            // Captures the caller's task before the runnable variable is reassigned to the
            // wrapper.
            final Runnable task = runnable;
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The entry is removed before the task runs, so a task that posts again under
                    // the same key keeps its new entry.
                    cachedUiHandlerMap.remove(key);
                    task.run();
                }
            };
            cachedUiHandlerMap.put(key, runnable);
        }

        uiHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Counts event() calls per id for the life of the singleton; it is created lazily on the first
     * event.
     */
    private Map<String, Integer> eventCounterMap;

    /**
     * 获取event计数
     */
    protected int getEventCounter(String id) {
        // Returns 0 for an id never seen, and also before the map exists.
        if (eventCounterMap != null && eventCounterMap.containsKey(id)) {
            return eventCounterMap.get(id);
        }
        return 0;
    }

    /**
     * 设置event计数
     */
    private void setEventCount(String id, int count) {
        if (eventCounterMap == null) {
            eventCounterMap = new HashMap<>();
        }
        eventCounterMap.put(id, count);
    }

    /**
     * 事件调用
     *
     * @param id event id
     */
    public void event(final String id) {
        event(id, null, "");
    }

    public void event(final String id, Action1<Boolean> callback) {
        event(id, callback, "");
    }

    /**
     * 事件调用
     *
     * @param id   event id
     * @param data 事件数据
     */
    public void event(String id, final String data) {
        event(id, null, data);
    }

    /**
     * 事件调用
     *
     * @param id   event id
     * @param data 事件数据
     */
    public void event(String id, final Map<String, String> data) {
        event(id, null, data);
    }

    /**
     * 事件调用
     *
     * @param id       event id
     * @param callback 事件完成回调 参数true不阻塞 为false打断流程
     */
    public <T> void event(final String id, final Action1<Boolean> callback, final T data) {

        // Before initOnSplash has finished, the call returns without invoking the callback at all,
        // so a caller waiting on it gets no result.
        if (!isInitialized) {
            return;
        }

        // A no-op stands in for a missing callback, so the end of the chain always has a target.
        final Action1<Boolean> callback_ = callback != null ? callback : emptyEventCallback;
        if (TextUtils.isEmpty(id)) {
            callback_.act(true);
            return;
        }

        // counter holds the count before this call: the first call for an id sees 0 and the second
        // sees 1. That value is what isEnableChecked receives for every option of this call.
        final int counter = getEventCounter(id);
        setEventCount(id, counter + 1);

        final Option[] options = Config.GetInstance(context).getOptions(id);
        if (MiliLog.DEBUG) {
            MiliLog.d(">>event:[%s:%s] options:%d", id, data == null ? "" : JSON.toJSONString(data), options.length);
        }

        // With no configured options, the event data is traced under the event id itself and the
        // chain continues with true.
        if (options.length == 0) {
            eventTrace(id, data);
            callback_.act(true);
            return;
        }

        // Holds one continuation per option, followed by the caller's callback. Each continuation
        // is polled before it runs, then polls the next entry and passes it a result.
        final Queue<Action1<Boolean>> queue = new LinkedList<>();

        for (int i = 0; i < options.length; i++) {
            final Option option = options[i];
            queue.offer(new Action1<Boolean>() {
                @Override
                public void act(Boolean isContinue) {
                    // Returns when nothing is left to hand the result to.
                    if (queue.size() == 0) {
                        return;
                    }

                    // An option with depend yes runs only when the previous result was true, and
                    // one with depend no only when it was false; undefined always runs. A skipped
                    // option forwards the result unchanged. For example, an ad that ends false
                    // followed by a depend=yes option skips it and passes false on.
                    if (option.depend != OptionDepend.undefined && option.depend != (isContinue ? OptionDepend.yes : OptionDepend.no)) {
                        MiliLog.d(">>option:[%s:%s] pass. depend:%s result:%b", option.type, option.value, option.depend, isContinue);
                        queue.poll().act(isContinue);
                        return;
                    }

                    // An option rejected by the event count is skipped and the chain continues
                    // with true, unlike the location check below, which passes false.
                    if (!option.isEnableChecked(counter)) {
                        MiliLog.d(">>option:[%s:%s] disabled by event count:%d", option.type, option.value, counter);
                        queue.poll().act(true);
                        return;
                    }

                    // A location rejection passes false, so later depend=yes options are skipped
                    // and depend=no options run.
                    if (!option.isLocationEnabled()) {
                        MiliLog.d(">>option:[%s:%s] disabled by location [%s].", option.type, option.value, option.location);
                        queue.poll().act(false);
                        return;
                    }

                    // Posted under the event id, so a repeat of the same event within option.delay
                    // ms replaces this pending step. For redirect, nextCallback is the caller's
                    // callback and the rest of this queue is never polled, so options after a
                    // redirect do not run.
                    runOnMainThread(id, new Runnable() {
                        @Override
                        public void run() {
                            Action1<Boolean> nextCallback = option.type == OptionType.redirect ? callback_ : queue.poll();
                            runOption(id, data, option, nextCallback);
                        }
                    }, option.delay);
                }
            });
        }

        // The caller's callback goes last, and the chain starts with true, so a first option with
        // depend=no is skipped.
        queue.offer(callback_);
        queue.poll().act(true);
    }

    /**
     * 执行配置项
     */
    final <T> void runOption(String id, T data, final Option option, final Action1<Boolean> callback) {
        // Runs one option and reports through callback: true or false decides the depend checks of
        // the next option in event(). Types not listed fall to the default branch and continue
        // with true.
        MiliLog.d(">>option:[%s:%s] excute. callback:[%s]", option.type, option.value, callback);

        switch (option.type) {
            // Banner-style ads report when shown (open) or undefined, not on close. The value is
            // true only if complete arrived earlier: complete then open gives true, and open alone
            // gives false.
            case boat:
            case banner:
            case n_banner:
            case n_reward_banner: {
                // A one-element array lets the anonymous listener record complete across calls.
                final Boolean[] result = {false};
                eventAd(data, option, new Action1<AdResult>() {
                    @Override
                    public void act(AdResult state) {
                        switch (state) {
                            case complete:
                                result[0] = true;
                                break;
                            case undefined:
                            case open:
                                callback.act(result[0]);
                                break;
                            case error:
                                // On error, the option's error text, if any, is shown as a toast,
                                // and the chain continues with whatever result was recorded so
                                // far.
                                if (!TextUtils.isEmpty(option.getError())) {
                                    Toast.makeText(context, option.getError(), Toast.LENGTH_SHORT).show();
                                }
                                callback.act(result[0]);
                                break;
                        }
                    }
                });
                break;
            }

            // Full-screen and reward ads report on close or undefined, so the chain waits until
            // the ad is dismissed. The value is true only if complete was seen before.
            case splash:
            case insert:
            case n_insert:
            case insert_video:
            case reward:
            case n_reward:
            case n_reward_timer:
            case video: {
                final Boolean[] result = {false};
                eventAd(data, option, new Action1<AdResult>() {
                    @Override
                    public void act(AdResult state) {
                        switch (state) {
                            case complete:
                                result[0] = true;
                                break;
                            case undefined:
                            case close:
                                callback.act(result[0]);
                                break;
                            case error:
                                if (!TextUtils.isEmpty(option.getError())) {
                                    Toast.makeText(context, option.getError(), Toast.LENGTH_SHORT).show();
                                }
                                callback.act(result[0]);
                                break;
                        }
                    }
                });
                break;
            }

            // Trace-style options send a key and value derived by the option from the event id and
            // data, then always continue with true.
            case trace:
            case levelstart:
            case levelend:
            case levelfail:
            case playerlevel:
                eventTrace(option.getTraceKey(id), option.getTraceValue(data));
                callback.act(true);
                break;

            // Rater and exit pass the callback to the handler, so the handler decides the result
            // and when the chain resumes.
            case rater:
                eventKitRater(option, callback);
                break;

            case exit:
                eventKitExit(option, callback);
                break;

            // Starts the target event with the same data. Here callback is the original caller's
            // callback, chosen in event(), so the redirected chain reports straight to the caller.
            case redirect:
                event(option.getRedirectId(), callback, data);
                break;

            // Same call as redirect, but callback here is the next continuation, so the options
            // after a hover still run once the nested event finishes.
            case hover:
                event(option.getRedirectId(), callback, data);
                break;

            case pay:
                eventPay(option, data, callback);
                break;

            // The c_ options broadcast a destroy to every registered handler and continue with
            // true at once.
            case c_banner:
                destroyAdBanner();
                callback.act(true);
                break;

            case c_insert:
                destroyAdInsert();
                callback.act(true);
                break;

            case c_boat:
                destroyAdBoat();
                callback.act(true);
                break;

            // Cancels the pending step posted under the event id in option.value, then traces as
            // the trace types do.
            case c_event:
                stopEvent(option);
                eventTrace(option.getTraceKey(id), option.getTraceValue(data));
                callback.act(true);
                break;

            case daily_max_check:
                dailyCheckMax(option, callback);
                break;

            case daily_max_count:
                dailyCountMax(option, callback);
                break;

            case prelogin:
                eventPrelogin(option, data, callback);
                break;

            case login:
                eventLogin(option, data, callback);
                break;

            case logout:
                eventLogout(option, callback);
                break;

            case bind:
                eventBind(option, data, callback);
                break;

            case unbind:
                eventUnbind(option, callback);
                break;

            case reward_scene:
                eventRewardScene(option, callback);
                break;

            default:
                MiliLog.d("invalid option. id:%s type:%s", id, option.type);
                callback.act(true);
                break;
        }
    }

    /**
     * 流程广告
     */
    private void eventAd(Object data, Option option, Action1<AdResult> listener) {
        // An empty value reports complete and then undefined. Both listener types in runOption
        // react to undefined with a true result, so a missing ad lets the chain continue with
        // true.
        if (TextUtils.isEmpty(option.getValue())) {
            MiliLog.d(">>eventAd:[eventAd:%s]'s value is empty.", option.type);
            listener.act(AdResult.complete);
            listener.act(AdResult.undefined);
            return;
        }

        // The arguments are packed into one array so that a full-screen request can wait in
        // adQueue.
        Object[] args = new Object[]{
                data, option, listener
        };

        // Banner-style ads run at once, alongside anything else. Other types are queued, and
        // runEventAd(null) starts the head only if no queued ad is running.
        switch (option.type) {
            case boat:
            case banner:
            case n_banner:
            case n_reward_banner:
                runEventAd(args);
                break;

            default:
                if (adQueue == null) {
                    adQueue = new LinkedList<>();
                }
                adQueue.offer(args);
                runEventAd(null);
                break;
        }
    }

    /**
     * A null argument means taking the next entry from adQueue. A non-null one is a direct run
     * that neither checks nor sets isRunningEventAd.
     */
    final void runEventAd(Object[] args) {
        boolean fromQueue = args == null;
        if (fromQueue) {
            // Nothing starts while a queued ad is still running or the queue is empty. The running
            // one restarts the queue when it ends.
            if (isRunningEventAd || adQueue.size() == 0) {
                return;
            }
            isRunningEventAd = true;
            args = adQueue.poll();
        }

        final Object data = args[0];
        final Option option = (Option) args[1];
        final Action1<AdResult> listener = (Action1<AdResult>) args[2];

        MiliLog.d(">>eventAd:'%s' [type:%s value:%s] excute.", fromQueue ? "eventAd.queue" : "eventAd.direct", option.type, option.getValue());

        // Each distinct AdResult is forwarded only once per ad run. For example, a handler that
        // reports open twice reaches the listener once, and a later close still gets through.
        final List<AdResult> repeatCheck = new ArrayList<>();
        Action1<AdResult> callback = new Action1<AdResult>() {
            @Override
            public void act(AdResult result) {
                if (repeatCheck.contains(result)) {
                    return;
                }
                repeatCheck.add(result);

                listener.act(result);

                // A result may map to a follow-up option, which runs on the UI handler with a
                // no-op callback. Its id is formed like "insert-close", and a null key means it is
                // never cancelled or replaced.
                final Option adOption = option.getAdOption(result);
                if (adOption != null) {
                    runOnMainThread(null, new Runnable() {
                        @Override
                        public void run() {
                            String id = String.format("%s-%s", option.type, result);
                            runOption(id, data, adOption, emptyEventCallback);
                        }
                    }, 0);
                }
            }
        };

        // Checks the permissions all handlers request. If any is still missing, the error toast is
        // shown, and a queued entry first releases the queue and starts the next one. Only then is
        // error reported through the unwrapped callback.
        List<String> requests = Utils.GetRequestPermissions(context, getRequestPermissions());
        if (requests.size() > 0) {
            if (!TextUtils.isEmpty(option.getError())) {
                Toast.makeText(context, option.getError(), Toast.LENGTH_SHORT).show();
            }
            if (fromQueue) {
                isRunningEventAd = false;
                runEventAd(null);
            }
            callback.act(AdResult.error);
            MiliLog.e("request permission:" + TextUtils.join(",", requests));
            return;
        }

        // Only queued ads get the optional loading dialog and the wrapper below. The wrapper
        // dismisses the dialog on open; on error, undefined or close it dismisses the dialog,
        // clears isRunningEventAd and starts the next queued ad before forwarding the result.
        if (fromQueue) {
            final ProgressDialog dialog = option.isLoading() ? new ProgressDialog(context) : null;
            if (dialog != null) {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("loading");
                dialog.show();
            }

            final Action1<AdResult> callback_ = callback;
            callback = new Action1<AdResult>() {
                @Override
                public void act(AdResult result) {
                    switch (result) {
                        case open:
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            break;

                        case error:
                        case undefined:
                        case close:
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            isRunningEventAd = false;
                            runEventAd(null);
                            break;
                    }
                    callback_.act(result);
                }
            };
        }

        // Calls this class's own IHandler methods, which pick the concrete handler by channel and
        // type through getEventHandler.
        switch (option.type) {
            case splash:
                eventAdSplash(option, callback);
                break;

            case boat:
                eventAdBoat(option, callback);
                break;

            case banner:
                eventAdBanner(option, callback);
                break;

            case n_banner:
                eventAdNativeBanner(option, callback);
                break;

            case n_reward_banner:
                eventAdNativeRewardBanner(option, callback);
                break;

            case insert:
                eventAdInsert(option, callback);
                break;

            case n_insert:
                eventAdNativeInsert(option, callback);
                break;

            case insert_video:
                eventAdInsertVideo(option, callback);
                break;

            case reward:
                eventAdReward(option, callback);
                break;

            case n_reward:
                eventAdNativeReward(option, callback);
                break;

            case n_reward_timer:
                eventAdNativeRewardTimer(option, callback);
                break;

            case video:
                eventAdVideo(option, callback);
                break;
        }
    }

    /**
     * *****************************************************
     * 事件注册
     * *****************************************************
     */

    /**
     * 注册默认handler
     */
    public void register(IHandler handler, OptionChannel channel, OptionType... types) {
        // A handler enters the list once, at its first registration. List order sets the fallback
        // in getEventHandler and the order of all broadcasts. For a channel and type, a later
        // registration overwrites an earlier one.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
        if (!defaultHandlerMap.containsKey(channel)) {
            defaultHandlerMap.put(channel, new HashMap<OptionType, IHandler>());
        }

        Map<OptionType, IHandler> map = defaultHandlerMap.get(channel);
        for (OptionType type : types) {
            map.put(type, handler);
        }
    }

    /**
     * The first registered handler is the fallback when no handler is mapped for the channel and
     * type. With no handlers registered, get(0) throws IndexOutOfBoundsException.
     */
    private IHandler getEventHandler(OptionChannel channel, OptionType type) {

        IHandler handler = handlers.get(0);

        if (defaultHandlerMap.containsKey(channel)) {
            Map<OptionType, IHandler> map = defaultHandlerMap.get(channel);
            if (map.containsKey(type)) {
                handler = map.get(type);
            }
        }
        MiliLog.d(">>handler:[%s:%s.%s]", handler, channel, type);
        return handler;
    }

    private List<IHandler> handlers = new ArrayList<>();
    private Map<OptionChannel, Map<OptionType, IHandler>> defaultHandlerMap = new HashMap<>();
    /**
     * Set only by the last step of initOnSplash. event() and the onCreate through onDestroy
     * forwards do nothing until then.
     */
    public boolean isInitialized;

    /**
     * ******************************************************
     * 流程控制
     * ******************************************************
     */

    @Override
    public void initOnApplication() {
        // Forwards in registration order, with no gating by isInitialized.
        int size = handlers.size();
        for (int i = 0; i < size; i++) {
            handlers.get(i).initOnApplication();
        }
    }

    @Override
    public void initOnMain() {
        int size = handlers.size();
        for (int i = 0; i < size; i++) {
            handlers.get(i).initOnMain();
        }
    }

    @Override
    public void initOnSplash(final Action1<Boolean> callback) {
        // Shows a non-cancelable dialog, then calls each handler's initOnSplash in turn, giving
        // each the next continuation as its callback. A handler that never calls back stops
        // initialization. With two handlers the queue is [h0, h1, done]. The success values of
        // earlier handlers are ignored, and only the last one's value reaches callback.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage("loading");
        dialog.show();

        final Queue<Action1<Boolean>> queue = new LinkedList<>();

        int size = handlers.size();
        for (int i = 0; i < size; i++) {
            final IHandler handler = handlers.get(i);
            queue.offer(new Action1<Boolean>() {
                @Override
                public void act(Boolean success) {
                    MiliLog.d(">>handler init:" + handler.toString());
                    handler.initOnSplash(queue.poll());
                }
            });
        }

        queue.offer(new Action1<Boolean>() {
            @Override
            public void act(Boolean success) {
                MiliLog.d(">>handler init done.");
                dialog.dismiss();
                isInitialized = true;
                callback.act(success);
            }
        });

        // When the custom flag guda.init.mute is true, the chain starts at once. Otherwise it
        // starts only after the GudaControl init calls back.
        boolean gudaInitMute = Config.GetInstance(context).getCustom("guda.init.mute", false);
        if (gudaInitMute) {
            queue.poll().act(true);
        } else {
            GudaControl.GetInstance(context).init(new GudaControl.InitCallback() {
                @Override
                public void act() {
                    queue.poll().act(true);
                }
            });
        }
    }

    /**
     * ------------------------------------------------------
     * Activity回调
     * ------------------------------------------------------
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lifecycle forwards are skipped until initialization is done. Permission and activity
        // results below are forwarded regardless.
        if (!isInitialized) {
            return;
        }

        for (IHandler item : handlers) {
            item.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onPause() {
        if (!isInitialized) {
            return;
        }
        for (IHandler item : handlers) {
            item.onPause();
        }
    }

    @Override
    public void onResume() {
        if (!isInitialized) {
            return;
        }
        for (IHandler item : handlers) {
            item.onResume();
        }
    }

    @Override
    public void onStop() {
        if (!isInitialized) {
            return;
        }
        for (IHandler item : handlers) {
            item.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (!isInitialized) {
            return;
        }
        for (IHandler item : handlers) {
            item.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IHandler item : handlers) {
            item.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IHandler item : handlers) {
            item.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String[] getRequestPermissions() {
        // Builds the union of the permissions every handler requests, keeping first-seen order and
        // dropping duplicates.
        List<String> permissions = new ArrayList<>();
        for (IHandler item : handlers) {
            String[] temps = item.getRequestPermissions();
            for (String temp : temps) {
                if (!permissions.contains(temp)) {
                    permissions.add(temp);
                }
            }
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    @Override
    public String[] getCheckPermissions() {
        List<String> permissions = new ArrayList<>();

        // GudaControl's permissions come first, added as returned unless muted. Handler
        // permissions are deduplicated against everything already in the list.
        boolean gudaInitMute = Config.GetInstance(context).getCustom("guda.init.mute", false);
        if (!gudaInitMute) {
            permissions.addAll(Arrays.asList(GudaControl.GetInstance(context).getCheckPermissions()));
        }

        for (IHandler item : handlers) {
            String[] temps = item.getCheckPermissions();
            for (String temp : temps) {
                if (!permissions.contains(temp)) {
                    permissions.add(temp);
                }
            }
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * ----------------------------------------------------
     * Ad回调
     * ----------------------------------------------------
     */

    @Override
    public void eventAdSplash(Option option, Action1<AdResult> listener) {
        // Each ad method routes by the option's channel and the fixed type, not option.type, so
        // the lookup key matches the method called.
        getEventHandler(option.channel, OptionType.splash).eventAdSplash(option, listener);
    }

    @Override
    public void eventAdBanner(Option option, Action1<AdResult> listener) {
        getEventHandler(option.channel, OptionType.banner).eventAdBanner(option, listener);
    }

    @Override
    public void eventAdNativeBanner(Option option, Action1<AdResult> listener) {
        getEventHandler(option.channel, OptionType.n_banner).eventAdNativeBanner(option, listener);
    }

    @Override
    public void eventAdInsert(Option option, Action1<AdResult> listener) {
        getEventHandler(option.channel, OptionType.insert).eventAdInsert(option, listener);
    }

    @Override
    public void eventAdInsertVideo(Option option, Action1<AdResult> listener) {
        getEventHandler(option.channel, OptionType.insert_video).eventAdInsertVideo(option, listener);
    }

    @Override
    public void eventAdNativeInsert(Option option, Action1<AdResult> listener) {
        getEventHandler(option.channel, OptionType.n_insert).eventAdNativeInsert(option, listener);
    }

    @Override
    public void eventAdNativeReward(Option option, Action1<AdResult> listener) {
        getEventHandler(option.channel, OptionType.n_reward).eventAdNativeReward(option, listener);
    }

    @Override
    public void eventAdNativeRewardBanner(Option option, Action1<AdResult> listener) {
        getEventHandler(option.channel, OptionType.n_reward_banner).eventAdNativeRewardBanner(option, listener);
    }

    @Override
    public void eventAdNativeRewardTimer(Option option, Action1<AdResult> listener) {
        getEventHandler(option.channel, OptionType.n_reward_timer).eventAdNativeRewardTimer(option, listener);
    }

    @Override
    public void eventAdVideo(Option option, Action1<AdResult> listener) {
        getEventHandler(option.channel, OptionType.video).eventAdVideo(option, listener);
    }

    @Override
    public void eventAdReward(Option option, Action1<AdResult> listener) {
        getEventHandler(option.channel, OptionType.reward).eventAdReward(option, listener);
    }

    @Override
    public void eventAdBoat(Option option, Action1<AdResult> listener) {
        getEventHandler(option.channel, OptionType.boat).eventAdBoat(option, listener);
    }

    @Override
    public void destroyAdBoat() {
        // The destroy calls go to every handler, not only the one mapped to a channel.
        for (IHandler handler : handlers) {
            MiliLog.d(">>handler:[%s:%s.%s]", handler, "", OptionType.c_boat);
            handler.destroyAdBoat();
        }
    }

    @Override
    public void destroyAdBanner() {
        for (IHandler handler : handlers) {
            MiliLog.d(">>handler:[%s:%s.%s]", handler, "", OptionType.c_banner);
            handler.destroyAdBanner();
        }
    }

    @Override
    public void destroyAdInsert() {
        for (IHandler handler : handlers) {
            MiliLog.d(">>handler:[%s:%s.%s]", handler, "", OptionType.c_insert);
            handler.destroyAdInsert();
        }
    }

    @Override
    public void destroyAdVideo() {
        for (IHandler item : handlers) {
            item.destroyAdVideo();
        }
    }

    /**
     * ------------------------------------------------------
     * Event回调
     * ------------------------------------------------------
     */

    private void stopEvent(Option option) {
        // Cancels the runnable pending under the key in option.value, as stored by
        // runOnMainThread, so that event's waiting step does not run.
        if (cachedUiHandlerMap.containsKey(option.value)) {
            uiHandler.removeCallbacks(cachedUiHandlerMap.get(option.value));
        }
    }

    /**
     * Only String or Map data is forwarded to the handlers; any other type, including null, is
     * only logged. The single-argument event(id) passes an empty string, so it is traced.
     */
    private <T> void eventTrace(String categoryId, T data) {
        if (data instanceof String) {
            eventTraceCustom(categoryId, String.valueOf(data));
        } else if (data instanceof Map) {
            eventTraceCustom(categoryId, (Map<String, String>) data);
        } else {
            MiliLog.e("invalid trace type:%s", data == null ? null : data.getClass());
        }

    }

    @Override
    public void eventTraceCustom(String categoryId, String data) {
        for (IHandler handler : handlers) {
            MiliLog.d(">>handler:[%s:%s.%s]", handler, "", OptionType.trace);
            handler.eventTraceCustom(categoryId, data);
        }
    }

    @Override
    public void eventTraceCustom(String categoryId, Map<String, String> data) {
        for (IHandler handler : handlers) {
            MiliLog.d(">>handler:[%s:%s.%s]", handler, "", OptionType.trace);
            handler.eventTraceCustom(categoryId, data);
        }
    }

    @Override
    public void eventKitExit(Option option, Action1<Boolean> callback) {
        // With a non-empty value, the callback is wrapped so that after the result is reported, a
        // true result finishes the context as an Activity. If the context is not an Activity, the
        // cast exception is caught and printed.
        if (!TextUtils.isEmpty(option.getValue())) {
            final Action1<Boolean> callback_ = callback;
            callback = new Action1<Boolean>() {
                @Override
                public void act(Boolean isExit) {
                    callback_.act(isExit);
                    if (isExit) {
                        try {
                            Activity activity = (Activity) context;
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
        getEventHandler(option.channel, OptionType.exit).eventKitExit(option, callback);
    }

    @Override
    public void eventKitRater(Option option, Action1<Boolean> callback) {
        getEventHandler(option.channel, OptionType.rater).eventKitRater(option, callback);
    }

    /**
     * Returns false when Config has no event for the key.
     */
    public boolean isVisible(String key) {
        Event event = Config.GetInstance(context).getEvent(key);
        return event != null && event.visible;
    }

    @Override
    public void eventPay(Option option, Object data, Action1<Boolean> callback) {
        getEventHandler(option.channel, OptionType.pay).eventPay(option, data, callback);
    }

    @Override
    public void dailyCheckMax(Option option, Action1<Boolean> callback) {
        // The value reads as "name|max". The stored count counts only if its timestamp is on or
        // after today's midnight of server time. For "video|3", a count of 3 stored today gives
        // false, while a count from yesterday reads as 0 and gives true. Without a max part, max
        // is 0 and the result is always false.
        String[] params = option.getValue().split("\\|");
        String dailymaxtypeKey = "dailymaxcount_" + params[0];
        String dailymaxdateKey = "dailymaxtime_" + params[0];
        int maxCount = params.length > 1 ? Integer.parseInt(params[1]) : 0;

        long presentTime0Millis = Utils.GetMidnight0MillisTime(Utils.GetServerMillisTime());
        long storageTime0Millis = Utils.GetStorage(context, dailymaxdateKey, 0L);
        int storageCount = storageTime0Millis >= presentTime0Millis ? Utils.GetStorage(context, dailymaxtypeKey, 0) : 0;
        callback.act(storageCount < maxCount);
    }

    @Override
    public void dailyCountMax(Option option, Action1<Boolean> callback) {
        // The value reads as "name|inc", with inc defaulting to 1. A stored timestamp before
        // today's midnight restarts the count from 0. For "video|2" with 1 stored today, 3 is
        // saved. The chain always continues with true.
        String[] params = option.getValue().split("\\|");
        String dailymaxtypeKey = "dailymaxcount_" + params[0];
        String dailymaxdateKey = "dailymaxtime_" + params[0];
        int incCount = params.length > 1 ? Integer.parseInt(params[1]) : 1;

        long presentTime0Millis = Utils.GetMidnight0MillisTime(Utils.GetServerMillisTime());
        long storageTime0Millis = Utils.GetStorage(context, dailymaxdateKey, 0L);

        int storageCount = 0;
        if (storageTime0Millis < presentTime0Millis) {
            storageCount = 0;
        } else {
            storageCount = Utils.GetStorage(context, dailymaxtypeKey, 0);
        }
        Utils.SetStorage(context, dailymaxtypeKey, storageCount + incCount);
        // Stores the current server time, not midnight, which still satisfies dailyCheckMax's
        // on-or-after-midnight test for the rest of that day.
        Utils.SetStorage(context, dailymaxdateKey, Utils.GetServerMillisTime());

        callback.act(true);
    }

    @Override
    public void eventLogin(Option option, Object data, Action1<Boolean> callback) {
        getEventHandler(option.channel, OptionType.login).eventLogin(option, data, callback);
    }

    @Override
    public void eventLogout(Option option, Action1<Boolean> callback) {
        getEventHandler(option.channel, OptionType.logout).eventLogout(option, callback);
    }

    @Override
    public void eventPrelogin(Option option, Object data, Action1<Boolean> callback) {
        getEventHandler(option.channel, OptionType.prelogin).eventPrelogin(option, data, callback);
    }

    @Override
    public void eventBind(Option option, Object data, Action1<Boolean> callback) {
        getEventHandler(option.channel, OptionType.bind).eventBind(option, data, callback);
    }

    @Override
    public void eventUnbind(Option option, Action1<Boolean> callback) {
        getEventHandler(option.channel, OptionType.unbind).eventUnbind(option, callback);
    }

    @Override
    public void eventRewardScene(Option option, Action1<Boolean> callback) {
        getEventHandler(option.channel, OptionType.reward_scene).eventRewardScene(option, callback);
    }

    /**
     * A no-op that ends chains when the caller passed no callback, and that receives the results
     * of ad follow-up options.
     */
    Action1<Boolean> emptyEventCallback = new Action1<Boolean>() {
        @Override
        public void act(Boolean isContinue) {

        }
    };
}
