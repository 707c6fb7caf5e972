/*
 * Declares a social-login service: init with an app id, config, test flag and an AuthListener.
 * Then prepare, automatic or explicit login, logout, and profile, friends and token queries.
 * Activity results are passed in through onActivityResult.
 */
package auth;

import android.content.Intent;

import org.json.JSONObject;

import cloud.CloudSetupListener;

/**
 * A social login (Facebook) as the game calls it.
 */
public interface AuthProvider {
    void init(String appId, JSONObject config, boolean testMode, AuthListener listener);

    void prepare();

    void autoLogin();

    void setSetupListener(CloudSetupListener listener);

    void login(LoginCallback callback);

    void logout();

    boolean isLoggedIn();

    boolean isExpressLoginSupported();

    String getUserId();

    String getUserInfoJson();

    String getFriendsJson();

    String getAccessToken();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
