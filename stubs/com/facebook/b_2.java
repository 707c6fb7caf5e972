/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the access token manager, by
 * its shrunk name.
 */
package com.facebook;

import java.util.Date;

import nc.m_2;

public final class b_2 {
    public static final Companion f = new Companion();
    private static final b_2 INSTANCE = new b_2();
    AccessToken current;

    /** Makes the token the current one (null clears it). */
    public void d(AccessToken token, boolean save) {
        current = token;
    }

    /** Refreshes the current token's lifetime. */
    public void a(AccessToken.a_2 callback) {
        AccessToken token = current;
        if (token == null) {
            callback.a(new m_2("No current access token to refresh"));
            return;
        }
        current = new AccessToken(token.e, token.userId, token.permissions,
                new Date(System.currentTimeMillis() + 60L * 86_400_000L));
        callback.b(current);
    }

    public static final class Companion {
        public b_2 a() {
            return INSTANCE;
        }
    }
}
