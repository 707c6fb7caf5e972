package com.norvomex.base.activities;

import android.webkit.WebView;
import android.window.OnBackInvokedCallback;

/**
 * Back on API 33+: goes back in the web view's history, or closes the screen.
 */
public class BackCallback implements OnBackInvokedCallback {
    private final WebViewActivity activity;

    public BackCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackInvoked() {
        WebView webView = WebViewActivity.getWebView(activity);
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }
}
