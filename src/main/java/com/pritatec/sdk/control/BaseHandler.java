/*
 * Default IHandler that answers every lifecycle and event hook with a neutral result, so a
 * platform-specific handler only overrides what its platform supports. Ad events fall back along
 * chains. Native banner and native reward banner end at eventAdBanner. Insert video, native
 * insert, video, reward, native reward and native reward timer all end at eventAdInsert, so
 * overriding one base method changes every call routed to it. Banner and floating containers are
 * found or created lazily in the current activity's content view, and the destroy methods empty
 * them, all through the shared MiliControl.context.
 */
package com.pritatec.sdk.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pritatec.core.type.Action1;
import com.pritatec.sdk.AdResult;
import com.pritatec.sdk.MiliControl;
import com.pritatec.sdk.R;

import java.util.Map;

public class BaseHandler implements IHandler {
    /**
     * Looks up the banner container in the activity. When it is absent, the banner root layout is
     * inflated into android.R.id.content and the lookup repeats, so later calls find that same
     * container instead of inflating another copy.
     */
    protected ViewGroup getAdBannerView() {
        ViewGroup bannerBodyView = getActivity().findViewById(R.id.mili_banner_container);
        if(null == bannerBodyView) {
            ViewGroup content = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            LayoutInflater.from(getActivity()).inflate(R.layout.mili_layout_banner_root, content);
            bannerBodyView = content.findViewById(R.id.mili_banner_container);
        }
        return bannerBodyView;
    }
    /**
     * Same find-or-inflate step as getAdBannerView, using the floating root layout and its
     * container id.
     */
    protected ViewGroup getAdFloatView() {
        ViewGroup boatBodyView = getActivity().findViewById(R.id.mili_boat_container);
        if(null == boatBodyView) {
            ViewGroup content = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            LayoutInflater.from(getActivity()).inflate(R.layout.mili_layout_boat_root, content);
            boatBodyView = content.findViewById(R.id.mili_boat_container);
        }
        return boatBodyView;
    }
    protected Context getContext() { return MiliControl.context; }
    /**
     * The cast requires MiliControl.context to hold an Activity whenever a view helper runs; an
     * application context would throw ClassCastException here.
     */
    public Activity getActivity() { return (Activity) MiliControl.context; }

    @Override
    public void initOnApplication() {
    }
    @Override
    public void initOnSplash(Action1<Boolean> callback) {
        callback.act(true);
    }
    @Override
    public void initOnMain() {
    }

    @Override
    public String[] getRequestPermissions() { return new String[0]; }
    @Override
    public String[] getCheckPermissions() { return new String[0]; }
    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }
    @Override
    public void onResume() {

    }
    @Override
    public void onPause() {

    }
    @Override
    public void dailyCheckMax(Option option, Action1<Boolean> take) { };
    @Override
    public void dailyCountMax(Option option, Action1<Boolean> take) { };
    @Override
    public void eventAdSplash(Option option, Action1<AdResult> callback) {
        callback.act(AdResult.undefined);
    }
    @Override
    public void eventAdBanner(Option option, Action1<AdResult> callback) {
        callback.act(AdResult.undefined);
    }
    @Override
    public void eventAdNativeBanner(Option option, Action1<AdResult> callback) { eventAdBanner(option, callback); }
    @Override
    public void eventAdInsert(Option option, Action1<AdResult> callback) {
        callback.act(AdResult.undefined);
    }
    @Override
    public void eventAdInsertVideo(Option option, Action1<AdResult> callback) { eventAdInsert(option, callback); }
    @Override
    public void eventAdNativeInsert(Option option, Action1<AdResult> callback) { eventAdInsert(option, callback); }
    @Override
    public void eventAdNativeReward(Option option, Action1<AdResult> callback) {
        eventAdReward(option, callback);
    }
    @Override
    public void eventAdNativeRewardBanner(Option option, Action1<AdResult> callback) {
        eventAdNativeBanner(option, callback);
    }
    @Override
    public void eventAdNativeRewardTimer(Option option, Action1<AdResult> callback) {
        eventAdNativeReward(option, callback);
    }
    @Override
    public void eventAdVideo(Option option, Action1<AdResult> callback) { eventAdInsert(option, callback); }
    @Override
    public void eventAdReward(Option option, Action1<AdResult> callback) { eventAdVideo(option, callback); }
    @Override
    public void eventAdBoat(Option option, Action1<AdResult> callback) { callback.act(AdResult.undefined); }
    @Override
    public void destroyAdInsert() { }
    /**
     * getAdFloatView creates the container when it is missing, so this call may inflate the
     * floating root just to empty it.
     */
    @Override
    public void destroyAdBoat() { getAdFloatView().removeAllViews(); }
    @Override
    public void destroyAdBanner() { getAdBannerView().removeAllViews(); }
    /**
     * Video cleanup reuses insert cleanup, matching eventAdVideo's fallback to eventAdInsert.
     */
    @Override
    public void destroyAdVideo() { destroyAdInsert(); }

    @Override
    public void eventKitExit(Option option, Action1<Boolean> callback) {
        callback.act(true);
    }
    @Override
    public void eventKitRater(Option option, Action1<Boolean> callback) {
        callback.act(true);
    }
    @Override
    public void eventPay(Option option,Object extend, Action1<Boolean> callback) {
        callback.act(false);
    }
    @Override
    public void eventTraceCustom(String event, String key) {

    }
    @Override
    public void eventTraceCustom(String event, Map extend) {

    }
    @Override
    public void eventLogin(Option option, Object login, Action1<Boolean> callback) {
        callback.act(false);
    }
    @Override
    public void eventLogout(Option option, Action1<Boolean> callback) {
        callback.act(false);
    }
    @Override
    public void eventPrelogin(Option option, Object login, Action1<Boolean> callback) {
        callback.act(true);
    }
    @Override
    public void eventBind(Option option, Object bind, Action1<Boolean> callback) {
        callback.act(false);
    }
    @Override
    public void eventUnbind(Option option, Action1<Boolean> callback) {
        callback.act(false);
    }
    @Override
    public void eventRewardScene(Option option, Action1<Boolean> callback) {
        callback.act(false);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    @Override
    public void onDestroy() {
    }

    @Override
    public void onStop() {

    }
}
