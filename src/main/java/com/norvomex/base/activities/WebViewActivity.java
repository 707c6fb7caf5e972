/*
 * Shows a web page whose title and address come from the launching intent's "title" and "url"
 * extras. onCreate turns on JavaScript, exposes a JsBridge to page scripts as "Android", drives
 * the progress bar from load progress and keeps every link inside the same WebView. Back presses
 * step back through the WebView history before closing the activity. The static helpers let code
 * outside the class, such as the back callback registered on Android 13 and later, reach the
 * private history step and the WebView.
 */
package com.norvomex.base.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import core.AppResources;

public class WebViewActivity extends Activity {
    protected ProgressBar progressBar;

    /**
     * Static entry to the private history step, usable with any instance of this activity.
     */
    public static void navigateBack(WebViewActivity activity) {
        activity.goBackIfPossible();
    }

    /**
     * Returns null until onCreate has assigned the view.
     */
    public static WebView getWebView(WebViewActivity activity) {
        return activity.webView;
    }

    private WebView webView;

    /**
     * Does nothing when the view is not created yet or the history is empty, so it can be called
     * at any time.
     */
    private void goBackIfPossible() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        setContentView(AppResources.LayoutIds.activityWebView);
        setTitle(title);
        // getActionBar returns null when the theme has no action bar, so the Up arrow is only
        // enabled when one exists.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webView = findViewById(AppResources.ViewIds.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is added before the first loadUrl, so the first page already sees the Android
        // object.
        webView.addJavascriptInterface(new JsBridge(this), "Android");

        progressBar = findViewById(AppResources.ViewIds.progressBar);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Shows the bar again when a new load starts after a finished one: 100 hides it,
                // and a later 10 makes it visible again.
                if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                // Loading the URL here and returning true keeps every link in this WebView instead
                // of handing it to another app.
                view.loadUrl(newUrl);
                return true;
            }
        });

        webView.loadUrl(url);

        // getOnBackInvokedDispatcher exists only from API 33, so older versions rely on onKeyDown
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BackDispatchCompat.register(getOnBackInvokedDispatcher(), new BackCallback(this));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Handle back button press
            // If WebView can go back, navigate to the previous page in its history
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    // Otherwise close the activity
                    finish();
                }
            }
        }
        // Call super to handle the key event
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button (Home ID) closes the activity
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
