/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the PKCE code challenge method. */
package com.facebook.login;

public enum CodeChallengeMethod {
    S256,
    PLAIN
}
