/*
 * Stand-in for Firebase Auth (a sign-in service, not served by any registry): an account. Linking
 * and unlinking need a sign-in or reauthentication of the last five minutes.
 */
package com.google.firebase.auth;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseUser {
    private static final long RECENT_LOGIN_MS = 5 * 60_000L;
    private final FirebaseAuth auth;
    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    final List<UserInfo> providers = new ArrayList<>();
    long signedInAt;

    FirebaseUser(FirebaseAuth auth) {
        this.auth = auth;
    }

    UserInfo find(AuthCredential credential) {
        for (UserInfo info : providers) {
            if (info.providerId.equals(credential.provider) && info.uid.equals(credential.identity)) {
                return info;
            }
        }
        return null;
    }

    boolean holds(AuthCredential credential) {
        UserInfo info = find(credential);
        return info != null && (info.secret == null || info.secret.equals(credential.secret));
    }

    private FirebaseAuthException recentLoginRequired() {
        return SystemClock.elapsedRealtime() - signedInAt > RECENT_LOGIN_MS
                ? new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                "This operation is sensitive and requires recent authentication.")
                : null;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Only a password provider supplies an e-mail here, while Firebase also takes the e-mail given
     * by Google or Facebook sign-in.
     */
    public String getEmail() {
        for (UserInfo info : providers) {
            if (info.getEmail() != null) {
                return info.getEmail();
            }
        }
        return null;
    }

    /**
     * Always null here, like getPhotoUrl, while Firebase fills both from the account's profile.
     */
    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public boolean isAnonymous() {
        return providers.isEmpty();
    }

    public List<? extends UserInfo> getProviderData() {
        return new ArrayList<>(providers);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        synchronized (auth) {
            FirebaseUser holder = auth.holderOf(credential);
            if (holder != null && holder != this) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                        "This credential is already associated with a different user account."));
            }
            FirebaseAuthException stale = recentLoginRequired();
            if (stale != null) {
                return Tasks.forException(stale);
            }
            for (UserInfo info : providers) {
                if (info.providerId.equals(credential.provider)) {
                    return Tasks.forException(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED",
                            "User has already been linked to the given provider."));
                }
            }
            providers.add(new UserInfo(credential));
            return Tasks.forResult(new AuthResult(this));
        }
    }

    /** Succeeds only with a credential that this account holds. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        synchronized (auth) {
            // A wrong credential gives a plain FirebaseAuthException here, where Firebase throws
            // FirebaseAuthInvalidCredentialsException.
            if (!holds(credential)) {
                return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                        "The supplied auth credential is incorrect."));
            }
            signedInAt = SystemClock.elapsedRealtime();
            return Tasks.forResult(null);
        }
    }

    public Task<AuthResult> unlink(String providerId) {
        synchronized (auth) {
            FirebaseAuthException stale = recentLoginRequired();
            if (stale != null) {
                return Tasks.forException(stale);
            }
            if (!providers.removeIf(info -> info.providerId.equals(providerId))) {
                return Tasks.forException(new FirebaseAuthException("ERROR_NO_SUCH_PROVIDER",
                        "User was not linked to an account with the given provider."));
            }
            return Tasks.forResult(new AuthResult(this));
        }
    }

    public Task<Void> reload() {
        synchronized (auth) {
            if (!auth.accounts.contains(this)) {
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier."));
            }
            return Tasks.forResult(null);
        }
    }
}
