/*
 * Robolectric tests run FBAuth against FirebaseAuth for email, anonymous and linked-provider
 * sign-ins, unlinking, reauthentication and calls made after Firebase is gone. Each test starts
 * with a fresh default FirebaseApp and no signed-in user. The three provider tokens come from
 * suppliers that read this class's fields, so a test sets a field just before it links. The
 * recorder stores every LoginCallback result as "channel:success:message", and next() waits for
 * and removes the oldest one.
 */
package com.norvomex.firebase;

import static org.junit.Assert.*;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import auth.LoginCallback;
import core.AppContext;
import storage.LocalStorage;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FBAuthTest {
    private final FBAuth auth = new FBAuth();
    private final List<String> results = new ArrayList<>();
    /**
     * The channel is recorded, not the platform, and success comes with an empty message, so a
     * good email login reads "email:true:".
     */
    private final LoginCallback recorder = (platform, success, channel, message) ->
            results.add(channel + ":" + success + ":" + message);
    /**
     * These fields start null, meaning no token, and are read only when a link asks for a token,
     * not when init runs.
     */
    private String facebookToken;
    private String googleToken;
    private String playGamesToken;

    @Before
    public void setUp() {
        AppContext.init(ApplicationProvider.getApplicationContext());
        // Removing the existing apps before FirebaseAppHolder.init gives each test a new default
        // app.
        FirebaseApp.clearInstancesForTest();
        FirebaseAppHolder.init();
        FirebaseAuth.getInstance().signOut();
        auth.init(new JSONObject(), true, () -> playGamesToken, () -> facebookToken, () -> googleToken);
    }

    private String next() {
        TestSupport.await(() -> !results.isEmpty());
        return results.remove(0);
    }

    private static String unique(String prefix) {
        // A random UUID suffix keeps accounts and tokens from clashing with those made by other
        // tests or earlier runs.
        return prefix + UUID.randomUUID();
    }

    @Test
    public void emailLoginCreatesReauthenticatesAndRejects() {
        String email = unique("ann") + "@example.com";
        auth.loginWithEmail(email, "secret1", recorder, true);
        assertEquals("email:true:", next());
        // A successful email login stores the address under "__saved_email".
        assertEquals(email, LocalStorage.shared.getString("__saved_email", ""));
        String uid = auth.getUserId();

        // Logging in again with the same credentials keeps the same uid, so no second account is
        // created.
        auth.loginWithEmail(email, "secret1", recorder, true);
        assertEquals("email:true:", next());
        assertEquals(uid, auth.getUserId());

        auth.loginWithEmail(email, "wrong", recorder, true);
        assertEquals("email:false:The supplied auth credential is incorrect.", next());
        // An empty password fails with FBAuth's own message, while a wrong one fails with
        // FirebaseAuth's credential error text.
        auth.loginWithEmail(email, "", recorder, true);
        assertEquals("email:false:invalid email or password", next());
    }

    @Test
    public void emailLoginWithAnotherEmailSignsOutAndLogsInWithIt() {
        auth.loginWithEmail(unique("cat") + "@example.com", "pw1", recorder, true);
        next();
        String first = auth.getUserId();
        String email = unique("dan") + "@example.com";
        // A different email while already signed in ends with the new address as the current user
        // and a different uid.
        auth.loginWithEmail(email, "pw2", recorder, true);
        assertEquals("email:true:", next());
        assertNotEquals(first, auth.getUserId());
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void anonymousUserLinksAndUnlinksFacebook() throws Exception {
        auth.signInAnonymously(recorder);
        assertEquals("anonymous:true:", next());
        assertTrue(auth.isAnonymous());
        String uid = auth.getUserId();

        facebookToken = unique("fb");
        auth.linkFacebook(recorder, true);
        assertEquals("facebook:true:", next());
        // Linking from an anonymous session keeps its uid, which turns the anonymous account into
        // a Facebook-linked one.
        assertEquals(uid, auth.getUserId());
        assertTrue(auth.isLinked("facebook"));
        assertEquals(facebookToken, new JSONObject(auth.getUserInfo("facebook")).getString("id"));
        // canUnlink is false while Facebook is the only linked provider and becomes true once
        // Google is linked as well.
        assertFalse(auth.canUnlink("facebook"));

        googleToken = unique("google");
        auth.linkGoogle(recorder, true);
        assertEquals("google:true:", next());
        assertTrue(auth.canUnlink("facebook"));
        List<String> unlinked = new ArrayList<>();
        // Unlinking reports through its own callback as (channel, success, message).
        auth.unlink("facebook", (channel, success, message) -> unlinked.add(channel + ":" + success));
        TestSupport.await(() -> !unlinked.isEmpty());
        assertEquals("facebook:true", unlinked.get(0));
        assertFalse(auth.isLinked("facebook"));
    }

    @Test
    public void linkingAnotherUsersTokenSwitchesToThatUser() {
        facebookToken = unique("fb");
        auth.linkFacebook(recorder, true);
        assertEquals("facebook:true:", next());
        String owner = auth.getUserId();

        // When the anonymous session links a Facebook token that already belongs to another
        // account, FBAuth ends up signed in as that account's owner.
        auth.signInAnonymously(recorder);
        next();
        assertNotEquals(owner, auth.getUserId());
        auth.linkFacebook(recorder, true);
        assertEquals("facebook:true:", next());
        assertEquals(owner, auth.getUserId());
    }

    @Test
    public void staleSignInIsReauthenticatedBeforeLinking() {
        auth.loginWithEmail(unique("bob") + "@example.com", "pw", recorder, true);
        next();
        // Six minutes on the clock makes the email sign-in too old for FirebaseAuth's sensitive
        // operations.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        playGamesToken = unique("pg");
        // With the last argument false the link fails with the recent-authentication error; with
        // true it reauthenticates and the same link succeeds.
        auth.linkPlayGames(recorder, false);
        assertEquals("playgames:false:This operation is sensitive and requires recent authentication.", next());
        auth.linkPlayGames(recorder, true);
        assertEquals("playgames:true:", next());
        assertTrue(auth.isLinked("playgames"));
    }

    @Test
    public void missingTokensAndCallsBeforeFirebaseIsReady() {
        // With no token supplied, Google and Play Games linking both fail with the same
        // "serverAuthCode" message.
        auth.linkGoogle(recorder, true);
        assertEquals("google:false:invalid play games serverAuthCode", next());
        auth.linkPlayGames(recorder, true);
        assertEquals("playgames:false:invalid play games serverAuthCode", next());

        // Removing the app after init makes every call report "not init", and the queries fall
        // back to defaults: not linked, anonymous, "" as uid and "{}" as user info.
        FirebaseApp.clearInstancesForTest();
        auth.loginWithEmail("a@example.com", "pw", recorder, true);
        assertEquals("email:false:not init", next());
        auth.signInAnonymously(recorder);
        assertEquals("anonymous:false:not init", next());
        facebookToken = "fb";
        auth.linkFacebook(recorder, true);
        assertEquals("facebook:false:not init", next());
        assertFalse(auth.isLinked("facebook"));
        assertTrue(auth.isAnonymous());
        assertEquals("", auth.getUserId());
        assertEquals("{}", auth.getUserInfo("facebook"));
    }

    @Test
    public void reloadNeedsASignedInUserAndLogoutSignsOut() {
        List<String> reloads = new ArrayList<>();
        auth.reload((success, message) -> reloads.add(success + ":" + message));
        // Read without waiting, so with no user the reload callback fires before reload returns.
        assertEquals("false:current user invalid", reloads.get(0));

        auth.signInAnonymously(recorder);
        next();
        auth.reload((success, message) -> reloads.add(success + ":" + message));
        TestSupport.await(() -> reloads.size() == 2);
        assertEquals("true:", reloads.get(1));

        auth.logout();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
