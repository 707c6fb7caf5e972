/* Stand-in for Firebase Auth (a sign-in service, not served by any registry): the Play Games provider. */
package com.google.firebase.auth;

public final class PlayGamesAuthProvider {
    public static final String PROVIDER_ID = "playgames.google.com";

    private PlayGamesAuthProvider() {
    }

    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential(PROVIDER_ID, serverAuthCode, null);
    }
}
