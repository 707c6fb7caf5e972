/*
 * Robolectric tests cover FirebaseImpl's startup, Remote Config, callable functions and the push
 * service. A MockWebServer plays both backends: the app's "firebase_remote_config_origin" metadata
 * points at its "/config" path, and the config it returns sets "cf.location" to the server's "/fn"
 * path, so functions can only be reached after a config fetch. results collects callback strings;
 * fetchRemoteConfig waits for a fetch that reports changes, then clears them. The push test feeds
 * notification bundles to FirebaseCloudMessageService and checks stored data, shown notifications
 * and the saved token.
 */
package com.norvomex.firebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import config.RemoteConfig;
import core.AppContext;
import storage.LocalStorage;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FirebaseImplTest {
    private final Context ctx = ApplicationProvider.getApplicationContext();
    private final MockWebServer server = new MockWebServer();
    private final FirebaseImpl firebase = new FirebaseImpl();
    private final List<String> results = new ArrayList<>();
    /**
     * Volatile because the dispatcher reads it on the server's thread while the test thread
     * changes it; its text is spliced into the config body.
     */
    private volatile String served = "";

    @Before
    public void setUp() throws Exception {
        FirebaseApp.clearInstancesForTest();
        AppContext.init(ctx);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals("/config")) {
                    // The body holds four typed values plus the functions location, and a test can
                    // append extra keys through served.
                    return new MockResponse().setBody("{\"cf.location\":\"" + server.url("/fn").toString()
                            + "\",\"rc.count\":42,\"rc.ratio\":0.5,\"rc.on\":true,\"rc.name\":\"blue\"" + served + "}");
                }
                if (path.equals("/fn/echo")) {
                    // Echoes the request body as the result, so a call with {"level":3} comes back
                    // as ok:{"data":{"level":3}}.
                    return new MockResponse().setBody("{\"result\":" + request.getBody().readUtf8() + "}");
                }
                // Any other path gets a 500 with an error object, and FirebaseImpl reports its
                // "message" field.
                return new MockResponse().setResponseCode(500)
                        .setBody("{\"error\":{\"status\":\"INTERNAL\",\"message\":\"function crashed\"}}");
            }
        });
        server.start();
        // Sets the remote config origin metadata to the mock server; tearDown sets it back to
        // null.
        TestSupport.setMetaData("firebase_remote_config_origin", server.url("/config").toString());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.setMetaData("firebase_remote_config_origin", null);
        server.shutdown();
    }

    private void fetchRemoteConfig() {
        firebase.initRemoteConfig(true, fetched -> results.add("config:" + fetched));
        // Waits for a true result, which this test class expects only from a fetch that changed
        // the active values.
        TestSupport.await(() -> results.contains("config:true"));
        results.clear();
    }

    private void call(String function) throws Exception {
        // Success is recorded as "ok:" plus the JSON and failure as "fail:" plus the message; call
        // returns once either one arrives.
        firebase.callFunction(function, new JSONObject().put("level", 3),
                json -> results.add("ok:" + json), message -> results.add("fail:" + message));
        TestSupport.await(() -> !results.isEmpty());
    }

    @Test
    public void initBringsFirebaseUpAndCreatesTheDefaultChannel() {
        firebase.init();
        assertFalse(FirebaseApp.getApps(ctx).isEmpty());
        // init creates a notification channel with the id "default_channel".
        assertNotNull(ctx.getSystemService(NotificationManager.class).getNotificationChannel("default_channel"));
    }

    @Test
    public void remoteConfigFetchesValuesAndFallsBackToDefaults() {
        firebase.init();
        fetchRemoteConfig();
        assertEquals("blue", firebase.getString("rc.name"));
        assertEquals(42, firebase.getLong("rc.count"));
        assertEquals(0.5, firebase.getDouble("rc.ratio"), 0);
        assertTrue(firebase.getBoolean("rc.on"));
        assertEquals("blue", RemoteConfig.getInstance().getString("rc.name", "x"));
        // A key missing from the fetched config returns the default given to RemoteConfig.
        assertEquals("fallback", RemoteConfig.getInstance().getString("rc.missing", "fallback"));
    }

    @Test
    public void fetchReplacesTheActiveValuesAndTellsWhetherTheyChanged() {
        firebase.init();
        served = ",\"shop.open\":true";
        fetchRemoteConfig();
        assertTrue(firebase.getBoolean("shop.open"));
        served = "";
        // Once the server stops sending "shop.open" it reads false, so a fetch replaces the active
        // values instead of merging into them.
        fetchRemoteConfig();
        assertFalse(firebase.getBoolean("shop.open"));
        assertEquals("blue", firebase.getString("rc.name"));
        // A third fetch with the same content reports false.
        firebase.initRemoteConfig(true, fetched -> results.add("config:" + fetched));
        TestSupport.await(() -> results.contains("config:false"));
    }

    @Test
    public void callFunctionDeliversTheResultOrTheError() throws Exception {
        firebase.init();
        fetchRemoteConfig();
        call("echo");
        assertEquals("ok:{\"data\":{\"level\":3}}", results.get(0));
        results.clear();
        call("broken");
        assertEquals("fail:function crashed", results.get(0));
    }

    @Test
    public void callFunctionBeforeFirebaseIsUpFails() throws Exception {
        call("echo");
        // Without init and a config fetch there is no functions location, so the call fails at
        // once.
        assertEquals("fail:invalid region or custom domain", results.get(0));
    }

    private static RemoteMessage push() {
        Bundle bundle = new Bundle();
        bundle.putString("reward", "gems");
        // "gcm.n.e" set to "1" together with the title and body keys makes this a notification
        // message; "reward" is an ordinary data field.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Hello");
        bundle.putString("gcm.n.body", "A gift for you");
        return new RemoteMessage(bundle);
    }

    private List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(ctx.getSystemService(NotificationManager.class)).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        // Sorted so the comparison does not depend on the order in which the manager returns
        // notifications.
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void pushMessagesAreStoredAndShownAndTokensKept() throws Exception {
        FirebaseCloudMessageService service = Robolectric.setupService(FirebaseCloudMessageService.class);
        service.onMessageReceived(push());
        SharedPreferences pref = ctx.getSharedPreferences("fcm_push_data", Context.MODE_PRIVATE);
        // "push_ids" holds comma-separated ids, and index 1 is the first one, since the string
        // starts with a comma; for ",a,b" the split yields three parts and two ids.
        String id = pref.getString("push_ids", "").split(",")[1];
        assertEquals("gems", new JSONObject(pref.getString(id, "{}")).getString("reward"));
        assertEquals(List.of("Hello"), notificationTitles());

        // With ActivityManager reporting no running processes, a second push adds a notification
        // titled "Your game is waiting".
        shadowOf(ctx.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        service.onMessageReceived(push());
        assertEquals(2, pref.getString("push_ids", "").split(",").length - 1);
        assertEquals(List.of("Hello", "Your game is waiting"), notificationTitles());

        service.onNewToken("token-123");
        // A new token is saved under "fb_push_token".
        assertEquals("token-123", LocalStorage.shared.getString("fb_push_token", ""));
    }
}
