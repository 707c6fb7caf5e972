/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the access token, with the
 * members this project calls under its shrunk names.
 */
package com.facebook;

import java.util.Date;
import java.util.Set;

import nc.m_2;

public final class AccessToken {
    public static final Companion c_2 = new Companion();

    /** The token string. */
    public final String e;
    final String userId;
    final Set<String> permissions;
    final Date expires;

    public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
        this.e = token;
        this.userId = userId;
        this.permissions = permissions;
        this.expires = expires;
    }

    /** Whether the token has expired. */
    public boolean c() {
        return new Date().after(expires);
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + e + " permissions:" + permissions + "}";
    }

    public static final class Companion {
        /** The current token, or null. */
        public AccessToken b() {
            return b_2.f.a().current;
        }

        /** Whether a current token is live. */
        public boolean c() {
            AccessToken token = b();
            return token != null && !token.c();
        }
    }

    /** Hears how a refresh ended. */
    public interface a_2 {
        void a(m_2 error);

        void b(AccessToken accessToken);
    }
}
