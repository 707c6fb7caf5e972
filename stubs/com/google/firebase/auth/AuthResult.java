/* Stand-in for Firebase Auth (a sign-in service, not served by any registry): the result of a sign-in or link. */
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
