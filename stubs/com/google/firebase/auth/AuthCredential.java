/* Stand-in for Firebase Auth (a sign-in service, not served by any registry): a credential: a provider, the identity it names (an e-mail or a token) and an e-mail's password. */
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String identity;
    final String secret;

    AuthCredential(String provider, String identity, String secret) {
        this.provider = provider;
        this.identity = identity;
        this.secret = secret;
    }
}
