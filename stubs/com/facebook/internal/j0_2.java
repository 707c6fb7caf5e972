/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the "me" request of its
 * utilities, by its shrunk name. It answers from the token's user.
 */
package com.facebook.internal;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookActivity;

import org.json.JSONException;
import org.json.JSONObject;

import nc.m_2;

public final class j0_2 {
    private j0_2() {
    }

    /** Loads the token's user; the callback hears it on the main thread. */
    public static void o(a_2 callback, String token) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                JSONObject user = FacebookActivity.userOf(token);
                if (user == null) {
                    callback.a(new m_2("Invalid OAuth access token"));
                } else {
                    callback.b(user);
                }
            } catch (JSONException e) {
                callback.a(new m_2(e.getMessage()));
            }
        });
    }

    public interface a_2 {
        void a(m_2 exception);

        void b(JSONObject userInfo);
    }
}
