/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a registered login callback. */
package com.facebook.login;

import android.content.Intent;

import com.facebook.internal.d_2;

import nc.k_2;

public final class s_2 implements d_2.a_2 {
    private final u_2 loginManager;
    private final k_2<v_2> callback;

    public s_2(u_2 loginManager, k_2<v_2> callback) {
        this.loginManager = loginManager;
        this.callback = callback;
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        return loginManager.c(resultCode, data, callback);
    }
}
