/*
 * Contract every channel handler fulfils: setup at the application, splash and main stages;
 * permission lists and results; activity results and lifecycle; showing and destroying ads; exit
 * and rater kits; pay; daily limits; custom traces; and login, logout, bind, unbind and
 * reward-scene calls. Ad calls report their progress as AdResult stages. Every other call that
 * takes an option answers through a Boolean callback.
 */
package com.pritatec.sdk.control;

import android.content.Intent;
import android.os.Bundle;

import com.pritatec.core.type.Action1;
import com.pritatec.sdk.AdResult;

import java.util.Map;

/**
 * What a channel's handler answers. MiliControl routes each option to one handler by channel and
 * type, and hands lifecycle calls, traces and destroys to all of them.
 */
public interface IHandler {
    void initOnApplication();

    /**
     * Splash-stage setup answers through a Boolean callback rather than returning, unlike the
     * application and main stages.
     */
    void initOnSplash(Action1<Boolean> callback);

    void initOnMain();

    String[] getRequestPermissions();

    String[] getCheckPermissions();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Bundle savedInstanceState);

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void eventAdSplash(Option option, Action1<AdResult> listener);

    void eventAdBanner(Option option, Action1<AdResult> listener);

    void eventAdNativeBanner(Option option, Action1<AdResult> listener);

    void eventAdInsert(Option option, Action1<AdResult> listener);

    void eventAdInsertVideo(Option option, Action1<AdResult> listener);

    void eventAdNativeInsert(Option option, Action1<AdResult> listener);

    void eventAdNativeReward(Option option, Action1<AdResult> listener);

    void eventAdNativeRewardBanner(Option option, Action1<AdResult> listener);

    void eventAdNativeRewardTimer(Option option, Action1<AdResult> listener);

    void eventAdVideo(Option option, Action1<AdResult> listener);

    void eventAdReward(Option option, Action1<AdResult> listener);

    void eventAdBoat(Option option, Action1<AdResult> listener);

    void destroyAdBoat();

    void destroyAdBanner();

    void destroyAdInsert();

    void destroyAdVideo();

    void eventKitExit(Option option, Action1<Boolean> callback);

    void eventKitRater(Option option, Action1<Boolean> callback);

    /**
     * Pay, login, prelogin and bind take an extra untyped Object payload, whose shape is settled
     * between the caller and the handler that takes the option.
     */
    void eventPay(Option option, Object data, Action1<Boolean> callback);

    void dailyCheckMax(Option option, Action1<Boolean> callback);

    void dailyCountMax(Option option, Action1<Boolean> callback);

    /**
     * The two overloads let a custom trace carry its data as one string or as a map of string
     * pairs, under a category id.
     */
    void eventTraceCustom(String categoryId, String data);

    void eventTraceCustom(String categoryId, Map<String, String> data);

    void eventLogin(Option option, Object data, Action1<Boolean> callback);

    void eventLogout(Option option, Action1<Boolean> callback);

    void eventPrelogin(Option option, Object data, Action1<Boolean> callback);

    void eventBind(Option option, Object data, Action1<Boolean> callback);

    void eventUnbind(Option option, Action1<Boolean> callback);

    void eventRewardScene(Option option, Action1<Boolean> callback);
}
