/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the login manager. It turns
 * FacebookActivity's result into a LoginResult for the registered callback.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ProfileManager;

import java.util.HashSet;
import java.util.Map;

public final class LoginManager {
    public static final String TAG = "LoginManager";
    private static LoginManager instance;
    public final SharedPreferences sharedPreferences;

    private LoginManager() {
        sharedPreferences = FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.loginManager", Context.MODE_PRIVATE);
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Logs how a login ended. */
    public static void logCompleteLogin(Context context, LoginClient.Result.Code result, Map<String, String> resultExtras,
                                        Exception exception, boolean wasLoginActivityTried, LoginClient.Request request) {
        // Only writes a warning to the log, while the SDK's version hands the outcome to its
        // LoginLogger.
        Log.w(TAG, "login " + result + (exception == null ? "" : ": " + exception.getMessage()));
    }

    /** Reads FacebookActivity's result and tells the callback (if any) how the login ended. */
    public boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        // The token comes from the string extra access_token through FacebookActivity, not from a
        // parceled LoginClient.Result as in the SDK.
        AccessToken token = data == null ? null : FacebookActivity.token(data.getStringExtra("access_token"));
        if (token == null) {
            if (callback != null) {
                callback.onError(new FacebookException("Unexpected login result"));
            }
            return true;
        }
        AccessTokenManager.getInstance().setCurrentAccessToken(token, true);
        ProfileManager.getInstance().setCurrentProfile(null, true);
        if (callback != null) {
            callback.onSuccess(new LoginResult(new HashSet<>(FacebookActivity.permissionsOf(token))));
        }
        return true;
    }

    public static final class LoginLoggerHolder {
        private LoginLoggerHolder() {
        }

        /** The login logger for the context. */
        public static LoginLogger getLogger(Context context) {
            // A new logger on every call.
            return new LoginLogger();
        }
    }
}
