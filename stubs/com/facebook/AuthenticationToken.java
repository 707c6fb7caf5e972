/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the authentication token. */
package com.facebook;

public final class AuthenticationToken {
    public static final Companion b_2 = new Companion();
    static AuthenticationToken current;

    public static final class Companion {
        /** Sets the current authentication token (null clears it). */
        public void a(AuthenticationToken token) {
            current = token;
        }
    }
}
