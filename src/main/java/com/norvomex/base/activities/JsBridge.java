package com.norvomex.base.activities;

import android.webkit.JavascriptInterface;

/**
 * The page's "Android" object: what the page may ask of its web view screen.
 */
public class JsBridge {
    private final WebViewActivity activity;

    public JsBridge(WebViewActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        activity.runOnUiThread(activity::finish);
    }

    @JavascriptInterface
    public void back() {
        activity.runOnUiThread(() -> WebViewActivity.navigateBack(activity));
    }
}
