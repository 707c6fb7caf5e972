/*
 * Tests WebViewActivity launched with title and url extras. They check the page load, the title
 * and action bar, and the progress bar driven by the chrome client. They also check that back
 * walks the history before finishing, and that closing works through the up item or through the
 * "Android" JavaScript bridge. The bridge's close only takes effect while the current page is on
 * the launched origin.
 */
package com.norvomex.base.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import core.AppResources;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Each call builds and sets up a fresh activity, so one test can run two independent
     * instances.
     */
    private static WebViewActivity start() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), WebViewActivity.class)
                .putExtra("title", "Help").putExtra("url", "https://example.com/help");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(WebViewActivity activity) {
        // Finds the WebView by id and returns its shadow, which records loaded URLs, goBack calls
        // and the installed clients.
        return shadowOf((WebView) activity.findViewById(AppResources.ViewIds.webView));
    }

    private static void back(WebViewActivity activity) {
        // Calls onKeyDown directly with a back key-down event instead of dispatching through the
        // window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsTheUrlAndShowsProgress() {
        WebViewActivity activity = start();
        assertEquals("https://example.com/help", web(activity).getLastLoadedUrl());
        assertEquals("Help", activity.getTitle().toString());
        assertNotNull(activity.getActionBar());
        ProgressBar bar = activity.findViewById(AppResources.ViewIds.progressBar);
        WebView view = activity.findViewById(AppResources.ViewIds.webView);
        // Progress 40 shows the bar with that value, and 100 hides it as GONE.
        web(activity).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        web(activity).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void backGoesBackInHistoryThenFinishes() {
        WebViewActivity activity = start();
        // While history exists, back calls goBack once and keeps the activity; with no history,
        // back finishes it.
        web(activity).setCanGoBack(true);
        back(activity);
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web(activity).setCanGoBack(false);
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upItemAndPagesOfTheLaunchedOriginCanClose() {
        WebViewActivity activity = start();
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());

        WebViewActivity other = start();
        WebView view = other.findViewById(AppResources.ViewIds.webView);
        JsBridge bridge = (JsBridge) web(other).getJavascriptInterface("Android");
        // After navigating to a different host, the bridge's close() leaves the activity running.
        // After a later page on the launched host, the same call finishes it.
        web(other).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example.net/");
        bridge.close();
        ShadowLooper.idleMainLooper();
        assertFalse(other.isFinishing());
        web(other).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/next");
        bridge.close();
        ShadowLooper.idleMainLooper();
        assertTrue(other.isFinishing());
    }
}
