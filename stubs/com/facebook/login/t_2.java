/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the login callback kept for every manager. */
package com.facebook.login;

import android.content.Intent;

import com.facebook.internal.d_2;

public final class t_2 implements d_2.a_2 {
    private final u_2 loginManager;

    public t_2(u_2 loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        return loginManager.c(resultCode, data, null);
    }
}
