package com.norvomex.base.activities;

import android.net.Uri;
import android.webkit.JavascriptInterface;

/**
 * The page's "Android" object: what the page may ask of its web view screen. Only a page on the
 * origin of the URL that the screen was launched with is heard.
 */
public class JsBridge {
    private final WebViewActivity activity;

    public JsBridge(WebViewActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        activity.runOnUiThread(() -> {
            if (fromLaunchedOrigin()) activity.finish();
        });
    }

    @JavascriptInterface
    public void back() {
        activity.runOnUiThread(() -> {
            if (fromLaunchedOrigin()) WebViewActivity.navigateBack(activity);
        });
    }

    private boolean fromLaunchedOrigin() {
        Uri launched = Uri.parse(String.valueOf(activity.getIntent().getStringExtra("url")));
        Uri shown = Uri.parse(String.valueOf(WebViewActivity.getWebView(activity).getUrl()));
        return launched.getScheme() != null && launched.getScheme().equalsIgnoreCase(shown.getScheme())
                && String.valueOf(launched.getHost()).equalsIgnoreCase(String.valueOf(shown.getHost()))
                && launched.getPort() == shown.getPort();
    }
}
