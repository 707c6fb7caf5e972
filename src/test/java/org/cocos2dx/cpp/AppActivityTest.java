/*
 * Robolectric tests that launch AppActivity against a local HTTP server standing in for the remote
 * config, then check what start-up leaves behind and that a Facebook login result reaches
 * facebookAuth. Before each test the server is queued with one response and its URL is put into
 * the manifest meta-data; after each test both are undone. Asynchronous start-up work is awaited
 * through events recorded by the EventReporter singleton, while TestSupport.await keeps running
 * the main looper.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.facebook.FacebookActivity;
import com.google.firebase.FirebaseApp;
import com.norvomex.base.test.EventReporter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import core.AppEventBus;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void serveRemoteConfig() throws Exception {
        String ads = "{\"platforms\":{\"max\":{\"country\":\"US\",\"value\":2}},"
                + "\"default\":{\"rewarded\":[{\"platform\":\"max\",\"unit\":\"r1\"}]}}";
        // JSONObject.quote turns the ads config into a JSON string, so the body reads
        // {"ads":"{...}"}, with the config carried as text rather than as a nested object.
        server.enqueue(new MockResponse().setBody("{\"ads\":" + org.json.JSONObject.quote(ads) + "}"));
        server.start();
        TestSupport.setMetaData("firebase_remote_config_origin", server.url("/config").toString());
    }

    @After
    public void stop() throws Exception {
        // Passing null removes the key, so a later test does not pick up this test's server
        // address.
        TestSupport.setMetaData("firebase_remote_config_origin", null);
        server.shutdown();
    }

    /**
     * Matches the exact message against every event the shared reporter has recorded so far.
     */
    private static boolean reported(String message) {
        return EventReporter.getInstance().getEvents().stream().anyMatch(e -> e.message.equals(message));
    }

    @Test
    public void launchRunsTheWholeStart() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertFalse(FirebaseApp.getApps(activity).isEmpty());
        assertSame(activity, AppEventBus.getInstance().getCurrentActivity());
        // Polls for up to 10 s for the ads-init event while it runs the main looper.
        TestSupport.await(() -> reported("sdk_ads_init"));

        // Calling vibrate without init relies on the launch having set VibratorHelper's context,
        // since vibrate does nothing without one.
        VibratorHelper.vibrate(50);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void facebookLoginResultReachesFacebookAuth() throws Exception {
        // Creates the manifest's content providers and clears the startup and WorkManager
        // singletons, as a fresh process would, before the activity starts.
        TestSupport.startProviders();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        TestSupport.await(() -> reported("sdk_ads_init"));
        List<String> results = new ArrayList<>();
        activity.facebookAuth.login((platform, success, channel, message) -> results.add(platform + ":" + success));

        // The test plays the login screen itself: it builds the requested FacebookActivity from
        // the same intent, then feeds its result code and intent back into AppActivity's activity
        // result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(FacebookActivity.class, request.intent).setup().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        TestSupport.await(() -> !results.isEmpty());
        assertEquals("facebook:true", results.get(0));
        // The token facebookAuth holds must be the same one the SDK now treats as current.
        assertEquals(activity.facebookAuth.getAccessToken(), com.facebook.AccessToken.getCurrentAccessToken().getToken());
    }
}
