/* Stand-in for Firebase Auth (a sign-in service, not served by any registry): one provider linked to a user. */
package com.google.firebase.auth;

import android.net.Uri;

public class UserInfo {
    final String providerId;
    final String uid;
    final String secret;

    UserInfo(AuthCredential credential) {
        this.providerId = credential.provider;
        this.uid = credential.identity;
        this.secret = credential.secret;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return EmailAuthProvider.PROVIDER_ID.equals(providerId) ? uid : null;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
