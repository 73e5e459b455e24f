package com.pritatec.sdk.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatec.core.type.Action1;

/**
 * A WebView that shows one ad page. The page reaches dismiss and openUri through the "mili"
 * JavaScript object.
 */
public class MediaView extends WebView {
    private int[] margins;

    public MediaView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "mili");
    }

    /**
     * Loads the page and reports once: true when it has finished loading, false when it fails.
     */
    public void loadMedia(String url, final Action1<Boolean> callback) {
        setWebViewClient(new WebViewClient() {
            boolean reported = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                report(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                report(false);
            }

            void report(boolean loaded) {
                if (!reported) {
                    reported = true;
                    callback.act(loaded);
                }
            }
        });
        loadUrl(url);
    }

    /**
     * Takes the view off its parent on the UI thread, whichever thread the page calls from.
     */
    @JavascriptInterface
    public void dismiss() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) parent.removeView(MediaView.this);
            }
        });
    }

    @JavascriptInterface
    public void openUri(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Margins in dp: one value for all sides, or top, bottom, left, right. They are kept and set
     * again on any layout params the view gets later.
     */
    public void scaleMargins(int... dps) {
        float density = getResources().getDisplayMetrics().density;
        margins = new int[4];
        for (int i = 0; i < margins.length; i++) {
            margins[i] = Math.round((dps.length == 1 ? dps[0] : dps[i]) * density);
        }
        if (getLayoutParams() != null) setLayoutParams(getLayoutParams());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (margins != null && params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(margins[2], margins[0], margins[3], margins[1]);
        }
        super.setLayoutParams(params);
    }
}
