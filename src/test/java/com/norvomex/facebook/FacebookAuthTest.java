/*
 * Robolectric tests drive FacebookAuth through cancelled and successful logins, token checks by
 * the game server, logout, friend loading and the checks made before a login starts. setUp clears
 * the SDK's current token and profile, makes a plain Activity the AppEventBus subscriber, and
 * starts a MockWebServer that answers verification requests. The listener turns every callback
 * into one "platform:success:message" string in results, and next() waits for and removes the
 * oldest one, so each test reads callbacks in the order they arrived. The login helper captures
 * the activity start that fb.login asks for, runs FacebookActivity with that intent and passes its
 * result back to fb.onActivityResult.
 */
package com.norvomex.facebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import auth.AuthListener;
import core.AppEventBus;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FacebookAuthTest {
    /**
     * Answers the verification requests sent to the config's "verify-url"; it is shut down in
     * tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private final List<String> results = new ArrayList<>();
    private final AuthListener listener = new AuthListener() {
        @Override
        public void onLoginResult(String platform, boolean success, String channel, String message) {
            // A null message is appended as the text "null", so a successful login reads
            // "facebook:true:null".
            results.add(platform + ":" + success + ":" + message);
        }

        @Override
        public void onLogout(String platform) {
            results.add("logout:" + platform);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startProviders();
        // Both the token and the profile are cleared with their change flag set, so no test starts
        // with a session left over from an earlier one.
        com.facebook.AccessTokenManager.getInstance().setCurrentAccessToken(null, true);
        com.facebook.ProfileManager.getInstance().setCurrentProfile(null, true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // login needs this subscriber; with none set it fails with "invalid activity", as the last
        // test shows.
        AppEventBus.getInstance().setSubscriber(activity);
        // The game's server accepts the tokens of the app "good-app" and answers with their user.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // The request body must be JSON with a "data" object holding "app_id" and
                    // "token"; a missing key or bad JSON throws and is answered with status 400.
                    JSONObject data = new JSONObject(request.getBody().readUtf8()).getJSONObject("data");
                    boolean accepted = data.getString("app_id").equals("good-app");
                    JSONObject user = FacebookActivity.userOf(data.getString("token"));
                    return new MockResponse().setBody(new JSONObject()
                            .put("data", accepted && user != null ? user.getString("id") : "").toString());
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(400);
                }
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        AppEventBus.getInstance().setSubscriber(null);
        server.shutdown();
    }

    private FacebookAuth init(String appId, String config) throws Exception {
        FacebookAuth fb = new FacebookAuth();
        fb.init(appId, new JSONObject(config), false, listener);
        return fb;
    }

    private String next() {
        // Blocks until some callback has been recorded, then consumes the oldest, so a test that
        // skips a callback shifts every later assertion.
        TestSupport.await(() -> !results.isEmpty());
        return results.remove(0);
    }

    /** Starts the login and hands FacebookActivity's result back as the game's activity does. */
    private LoginClient.Request login(FacebookAuth fb, boolean cancel) {
        // A null argument is passed here, and the helper expects that call to start an activity
        // for result on the subscriber activity.
        fb.login(null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The request bundle is read from the intent before FacebookActivity runs, so it shows
        // exactly what FacebookAuth asked for.
        Bundle extras = started.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        // setup() runs FacebookActivity to completion, after which its shadow holds the result
        // code and intent that are passed on.
        Activity loginScreen = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        if (cancel) {
            // Cancelling sends RESULT_CANCELED with null data and ignores whatever the login
            // screen produced.
            fb.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        } else {
            fb.onActivityResult(started.requestCode, shadowOf(loginScreen).getResultCode(),
                    shadowOf(loginScreen).getResultIntent());
        }
        return extras.getParcelable("request");
    }

    @Test
    public void loginThroughFacebookActivityLoadsTheUser() throws Exception {
        FacebookAuth fb = init("app", "{\"permissions\":[\"public_profile\"]}");
        // A cancelled attempt comes first, so the second login also shows that FacebookAuth can
        // start again after a cancel.
        login(fb, true);
        assertEquals("facebook:false:user canceled", next());

        LoginClient.Request request = login(fb, false);
        assertEquals(Set.of("public_profile"), request.permissions);
        assertEquals("facebook:true:null", next());
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The expected user id comes from the same userOf lookup the mock server uses, applied to
        // the token the SDK now holds.
        String userId = FacebookActivity.userOf(token.getToken()).getString("id");
        assertEquals(token.getToken(), fb.getAccessToken());
        assertEquals(userId, fb.getUserId());
        JSONObject info = new JSONObject(fb.getUserInfoJson());
        assertEquals(userId, info.getString("id"));
        assertEquals(token.getToken(), info.getString("token"));
        assertTrue(fb.isLoggedIn());
    }

    @Test
    public void theGameServerVerifiesTheToken() throws Exception {
        // With a verify-url in the config, a login counts only after the game server accepts the
        // token.
        String config = "{\"verify-url\":\"" + server.url("/verify") + "\"}";
        login(init("bad-app", config), false);
        assertEquals("facebook:false:verify failed", next());

        // Clears the token that the rejected first login left in the SDK, so the next login starts
        // fresh.
        com.facebook.AccessTokenManager.getInstance().setCurrentAccessToken(null, true);
        login(init("good-app", config), false);
        assertEquals("facebook:true:null", next());

        // With auto_login, init alone reports a result, because the token from the login just
        // above is still current; the fourth init sends that same token for "bad-app" and is
        // rejected.
        init("good-app", "{\"verify-url\":\"" + server.url("/verify") + "\",\"auto_login\":true}");
        assertEquals("facebook:true:null", next());
        init("bad-app", "{\"verify-url\":\"" + server.url("/verify") + "\",\"auto_login\":true}");
        assertEquals("facebook:false:verify failed", next());
    }

    @Test
    public void friendsAreLoadedAndLogoutClearsTheSession() throws Exception {
        FacebookAuth fb = init("app", "{\"permissions\":[\"public_profile\",\"user_friends\"]}");
        login(fb, false);
        next();
        String firstUser = fb.getUserId();
        // After logout the listener hears "logout:facebook", the token is null and the user id is
        // the empty string, not null.
        fb.logout();
        assertEquals("logout:facebook", next());
        assertNull(fb.getAccessToken());
        assertEquals("", fb.getUserId());

        login(fb, false);
        next();
        // Friends arrive after the login callback, so the test polls until the first session's
        // user appears in the list.
        TestSupport.await(() -> fb.getFriendsJson().contains(firstUser));
        JSONArray friends = new JSONArray(fb.getFriendsJson());
        for (int i = 0; i < friends.length(); i++) {
            JSONObject friend = friends.getJSONObject(i);
            if (friend.getString("id").equals(firstUser)) {
                assertEquals("https://graph.facebook.com/" + firstUser + "/picture", friend.getString("picture"));
            }
        }
    }

    @Test
    public void loginNeedsTheSdkAndAnActivityAndDefaultsItsPermissions() throws Exception {
        FacebookAuth fb = init("app", "{}");
        // The flag is forced off to reach the "sdk not initialized" path and set back on right
        // after, so the rest of the test runs normally.
        com.facebook.FacebookSdk.sdkInitialized.set(false);
        fb.login(null);
        assertEquals("facebook:false:facebook sdk not initialized", next());
        com.facebook.FacebookSdk.sdkInitialized.set(true);

        AppEventBus.getInstance().setSubscriber(null);
        fb.login(null);
        assertEquals("facebook:false:invalid activity", next());

        AppEventBus.getInstance().setSubscriber(activity);
        // An empty config still asks for "email" and "public_profile".
        assertEquals(Set.of("email", "public_profile"), login(fb, false).permissions);
    }
}
