/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the authentication token. */
package com.facebook;

public final class AuthenticationToken {
    static AuthenticationToken currentAuthenticationToken;

    /** Sets the current authentication token (null clears it). */
    public static void setCurrentAuthenticationToken(AuthenticationToken token) {
        currentAuthenticationToken = token;
    }
}
