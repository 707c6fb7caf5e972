/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the "me" request of its
 * utilities. It answers from the token's user.
 */
package com.facebook.internal;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

public final class Utility {
    private Utility() {
    }

    /** Loads the token's user; the callback hears it on the main thread. */
    public static void getGraphMeRequestWithCacheAsync(String accessToken, GraphMeRequestWithCacheCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                JSONObject user = FacebookActivity.userOf(accessToken);
                if (user == null) {
                    callback.onFailure(new FacebookException("Invalid OAuth access token"));
                } else {
                    callback.onSuccess(user);
                }
            } catch (JSONException e) {
                callback.onFailure(new FacebookException(e.getMessage()));
            }
        });
    }

    public interface GraphMeRequestWithCacheCallback {
        void onSuccess(JSONObject userInfo);

        void onFailure(FacebookException exception);
    }
}
