/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the login manager, by its
 * shrunk name. It turns FacebookActivity's result into a LoginResult for the registered callback.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.c_2;
import com.facebook.h_2;

import java.util.HashSet;
import java.util.Map;

import nc.k_2;
import nc.m_2;

public final class u_2 {
    public static final String d = "LoginManager";
    private static u_2 instance;
    /** The login manager's preferences. */
    public final SharedPreferences a;

    private u_2() {
        a = c_2.a().getSharedPreferences("com.facebook.loginManager", Context.MODE_PRIVATE);
    }

    public static synchronized u_2 a() {
        if (instance == null) {
            instance = new u_2();
        }
        return instance;
    }

    /** Logs how a login ended. */
    public static void b(Context context, LoginClient.Result.a_2 code, Map<String, String> loggingExtras,
                         Exception exception, boolean isExpressLogin, LoginClient.Request request) {
        Log.w(d, "login " + code + (exception == null ? "" : ": " + exception.getMessage()));
    }

    /** Reads FacebookActivity's result and tells the callback (if any) how the login ended. */
    boolean c(int resultCode, Intent data, k_2<v_2> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.a();
            }
            return true;
        }
        AccessToken token = data == null ? null : FacebookActivity.token(data.getStringExtra("access_token"));
        if (token == null) {
            if (callback != null) {
                callback.b(new m_2("Unexpected login result"));
            }
            return true;
        }
        com.facebook.b_2.f.a().d(token, true);
        h_2.d.a().a(null, true);
        if (callback != null) {
            callback.onSuccess(new v_2(new HashSet<>(FacebookActivity.permissionsOf(token))));
        }
        return true;
    }

    public static final class b_2 {
        public static final b_2 a = new b_2();

        /** The login logger for the context. */
        public r_2 a(Context context) {
            return new r_2();
        }
    }
}
