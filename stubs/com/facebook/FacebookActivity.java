/*
 * Stand-in for Facebook's login screen (a sign-in service, not rebuilt). Started with a login
 * request, it signs a new user in at once and finishes with a result that carries a new access
 * token for the asked permissions. The tokens it gave out are the stand-in's users.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FacebookActivity extends Activity {
    static final Map<String, AccessToken> TOKENS = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    public static AccessToken token(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    public static Set<String> permissionsOf(AccessToken token) {
        return token.permissions;
    }

    /** The user that the token belongs to, or null for a token the stand-in never gave out. */
    public static JSONObject userOf(String token) throws JSONException {
        AccessToken accessToken = token == null ? null : TOKENS.get(token);
        return accessToken == null ? null : user(accessToken.userId);
    }

    static JSONObject user(String userId) throws JSONException {
        return new JSONObject().put("id", userId).put("name", "User " + userId)
                .put("first_name", "User").put("last_name", userId).put("picture_uri", pictureUrl(userId));
    }

    static String pictureUrl(String userId) {
        return "https://graph.facebook.com/" + userId + "/picture";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getBundleExtra("com.facebook.LoginFragment:Request");
        LoginClient.Request request = extras == null ? null : extras.getParcelable("request");
        if (request == null) {
            setResult(RESULT_CANCELED);
        } else {
            String userId = String.valueOf(100_000_000L + RANDOM.nextInt(900_000_000));
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId,
                    new HashSet<>(request.permissions), new Date(System.currentTimeMillis() + 60L * 86_400_000L));
            TOKENS.put(token.token, token);
            setResult(RESULT_OK, new Intent().putExtra("access_token", token.token));
        }
        finish();
    }
}
