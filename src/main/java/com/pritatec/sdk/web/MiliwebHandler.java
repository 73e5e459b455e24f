/*
 * Shows four kinds of web-based ads (splash, banner, interstitial and floating) by putting a
 * MediaView into the activity's views and reporting each step to the caller's Action1<AdResult>.
 * Each event method reports create, then builds or reuses a view whose dismiss and openUri
 * overrides report close and click. It then calls loadMedia and reports loaded and open (plus
 * complete), or error, from the Boolean result. Splash, banner and interstitial views live in
 * fields and are reused until their own dismiss clears the field. Floating views are built fresh
 * on every call, and pause and resume are passed to the MediaViews that Utils.GetViews finds under
 * the decor view.
 */
package com.pritatec.sdk.web;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.pritatec.core.type.Action1;
import com.pritatec.sdk.AdResult;
import com.pritatec.sdk.MiliLog;
import com.pritatec.sdk.Utils;
import com.pritatec.sdk.control.BaseHandler;
import com.pritatec.sdk.control.Option;

import java.util.Iterator;
import java.util.Random;

public class MiliwebHandler extends BaseHandler {

    /**
     * One cached view per slot; null means none is attached, and each view's dismiss override sets
     * its own field back to null so the next event builds a new one.
     */
    MediaView
            splashMediaView, bannerMediaView, insertMediaView;

    @Override
    public void onPause() {
        // Forwards the activity pause to the MediaViews that Utils.GetViews returns for the
        // window's decor view, which covers the splash and interstitial views added there.
        for(MediaView view: Utils.<MediaView>GetViews(MediaView.class, getActivity().getWindow().getDecorView())){
            view.onPause();
        }
    }

    @Override
    public void onResume() {
        for(MediaView view: Utils.<MediaView>GetViews(MediaView.class, getActivity().getWindow().getDecorView())){
            view.onResume();
        }
    }
    //-- 闪屏广告
    Runnable splashCountdown;
    /**
     * The splash view stays up for 5000 ms after a successful load, then reports complete and
     * dismisses itself; the pending countdown lives in splashCountdown so dismiss can cancel it.
     */
    @Override
    public void eventAdSplash(final Option option, final Action1<AdResult> action) {
        MiliLog.d("miliweb-splash");
        action.act(AdResult.create);
        if (null == splashMediaView) {
            splashMediaView = new MediaView(getContext()) {
                @Override
                @JavascriptInterface
                public void dismiss() {
                   super.dismiss();
                    // The null check makes close fire once per view even if dismiss is reached
                    // both from the page and from the countdown; clearing the fields lets the next
                    // splash event start over.
                    if (splashMediaView != null) {  // 先关闭自己
                        splashMediaView.removeCallbacks(splashCountdown);   // 中断倒计时
                        splashCountdown = null;
                        splashMediaView = null;

                        // Close is posted to the UI thread because this method is also exposed to
                        // JavaScript through JavascriptInterface, whose calls do not arrive on the
                        // UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MiliLog.d("miliweb-splash-close");
                                action.act(AdResult.close);
                            }
                        });

                    }
                }


                @Override
                @JavascriptInterface
                public void openUri(String url) {
                    super.openUri(url);
                    action.act(AdResult.click);
                }
            };
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(splashMediaView);    // 广告视图放到最上层
            splashMediaView.scaleMargins(0);
        }
        // On reuse of an existing view, the previous countdown is cancelled first, so a second
        // splash event cannot trigger two complete/close sequences.
        if (splashCountdown != null) {  // 保证一次只执行一个倒计时
            splashMediaView.removeCallbacks(splashCountdown);
            splashCountdown = null;
        }
        // A final local copy is captured so the runnable dismisses the view it was created for;
        // the field itself may already be null when it runs.
        final MediaView splashView = splashMediaView;
        splashCountdown = new Runnable() {
            @Override
            public void run() {
                // Complete is reported before dismiss, so the caller sees the sequence loaded,
                // open, complete, close for a splash that times out.
                action.act(AdResult.complete);// 倒计时模拟接口
                splashView.dismiss();
            }
        };
        splashMediaView.loadMedia(option.getAdId(), new Action1<Boolean>() {
            @Override
            public void act(Boolean aBoolean) {
                if (aBoolean) {
                    MiliLog.d("miliweb-splash-open");
                    action.act(AdResult.loaded);
                    action.act(AdResult.open);
                    // The countdown starts only after the page loads, so a failed load reports
                    // error and leaves the view attached without a timer.
                    splashMediaView.postDelayed(splashCountdown, 5000); // 启动倒计时
                } else {
                    MiliLog.d("miliweb-splash-error");
                    action.act(AdResult.error);
                }
            }
        });
    }

    //-- banner
    @Override
    public void destroyAdBanner() {
        // The dismiss override reports close and clears the field; setting it to null here as well
        // makes the next eventAdBanner build a fresh view.
        if (bannerMediaView != null) {
            bannerMediaView.dismiss();
            bannerMediaView = null;
        }
        super.destroyAdBanner();
    }

    @Override
    public void eventAdBanner(final Option option, final Action1<AdResult> action) {
        MiliLog.d("miliweb-banner");
        action.act(AdResult.create);
        if (bannerMediaView == null) {
            bannerMediaView = new MediaView(getContext()) {
                @Override
                @JavascriptInterface
                public void dismiss() {
                    super.dismiss();
                    if (null != bannerMediaView) {   // 关闭前，先释放自己资源
                        bannerMediaView = null;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MiliLog.d("miliweb-banner-close");
                                action.act(AdResult.close);
                            }
                        });

                    }
                }

                @Override
                @JavascriptInterface
                public void openUri(String url) {
                    super.openUri(url);
                    action.act(AdResult.click);
                }
            };
            // The banner takes the banner container's minimum width as its width.
            int w = getAdBannerView().getMinimumWidth();
            // w / 6 is integer division done before Math.round, so the remainder is dropped:
            // widths 1080 and 1085 both give a height of 180.
            int h = Math.round(w / 6);      // 6:1
            getAdBannerView().addView(bannerMediaView, w, h);
        }
        bannerMediaView.loadMedia(option.getAdId(), new Action1<Boolean>() {
            @Override
            public void act(Boolean aBoolean) {
                if (aBoolean) {
                    MiliLog.d("miliweb-banner-open");
                    action.act(AdResult.loaded);
                    action.act(AdResult.open);
                    // Banners have no countdown, so complete follows open at once.
                    action.act(AdResult.complete);
                } else {
                    MiliLog.e("miliweb-banner-error");
                    action.act(AdResult.error);
                }
            }
        });
    }

    @Override
    public void eventAdInsert(final Option option, final Action1<AdResult> action) {
        MiliLog.d("miliweb-insert");
        action.act(AdResult.create);
        if (insertMediaView == null) {
            insertMediaView = new MediaView(getContext()) {
                @Override
                @JavascriptInterface
                public void dismiss() {
                    super.dismiss();
                    if (null != insertMediaView) {   // 关闭前，先释放自己资源
                        insertMediaView = null;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MiliLog.d("miliweb-insert-close");
                                action.act(AdResult.close);
                            }
                        });
                    }
                }

                @Override
                @JavascriptInterface
                public void openUri(String url) {
                    super.openUri(url);
                    action.act(AdResult.click);
                }
            };
            // Like the splash, the interstitial covers the decor view, but it has no timer and
            // stays until dismiss is called.
            insertMediaView.scaleMargins(0);
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(insertMediaView);// 广告视图放到最上层
        }

        insertMediaView.loadMedia(option.getAdId(), new Action1<Boolean>() {
            @Override
            public void act(Boolean aBoolean) {
                if (aBoolean) {
                    MiliLog.d("miliweb-insert-open");
                    action.act(AdResult.loaded);
                    action.act(AdResult.open);
                    action.act(AdResult.complete);
                } else {
                    MiliLog.e("miliweb-insert-error");
                    action.act(AdResult.error);
                }
            }
        });
    }

    //-- 浮标

    @Override
    public void eventAdBoat(final Option option, final Action1<AdResult> action) {
        MiliLog.d("miliweb-boat");
        action.act(AdResult.create);
        // Floating views are not kept in a field, so a one-element array serves as a mutable flag
        // that the anonymous class can change; it makes close fire once per view.
        final Boolean[] can = new Boolean[]{true};
        MediaView mediaView = new MediaView(getContext()) {
            @Override
            @JavascriptInterface
            public void dismiss() {
                super.dismiss();
                if (can[0]) {   // 关闭前，先释放自己资源
                    can[0] = false;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MiliLog.d("miliweb-boat-close");
                            action.act(AdResult.close);
                        }
                    });

                }
            }

            @Override
            @JavascriptInterface
            public void openUri(String url) {
                super.openUri(url);
                action.act(AdResult.click);
            }
        };
        // The option value must be a JSON object that maps onto OptionValueEntity, which supplies
        // margins, size in dp, gravity and a comma-separated url list.
        final OptionValueEntity entity = JSONObject.parseObject(option.getValue()).toJavaObject(OptionValueEntity.class);
        mediaView.scaleMargins(entity.top, entity.bottom, entity.left, entity.right);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Converts dp to pixels with the screen density: 60 dp at density 2.0 gives 120 px, and
        // the cast truncates any fraction.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, entity.width, displayMetrics);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, entity.height , displayMetrics);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = entity.gravity;
        getAdFloatView().addView(mediaView, layoutParams);
        // 随机选取一个地址
        String[] array = entity.url.split(",");
        // Loads one of the comma-separated urls, chosen at random with equal odds (for "a,b,c" the
        // index is 0, 1 or 2). Unlike the other ad kinds, this uses the url list rather than
        // option.getAdId().
        mediaView.loadMedia(array[new Random().nextInt(array.length)], new Action1<Boolean>() {
            @Override
            public void act(Boolean aBoolean) {
                if (aBoolean) {
                    MiliLog.d("miliweb-boat-open");
                    action.act(AdResult.loaded);
                    action.act(AdResult.open);
                    action.act(AdResult.complete);
                } else {
                    MiliLog.e("miliweb-boat-error");
                    action.act(AdResult.error);
                }
            }
        });
    }
}
