/*
 * Stand-in for Firebase Auth (a sign-in service, not served by any registry): an in-memory set of
 * accounts. Its answers follow from its input; it returns real Tasks.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /**
     * Accounts live only in this list, so they vanish with the process.
     */
    final List<FirebaseUser> accounts = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** The account that holds the credential's identity, or null. */
    synchronized FirebaseUser holderOf(AuthCredential credential) {
        for (FirebaseUser user : accounts) {
            if (user.find(credential) != null) {
                return user;
            }
        }
        return null;
    }

    private synchronized Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        user.signedInAt = android.os.SystemClock.elapsedRealtime();
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        if (holderOf(credential) != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(this);
        user.providers.add(new UserInfo(credential));
        accounts.add(user);
        return signIn(user);
    }

    /**
     * Always makes a new account, while Firebase returns the anonymous user already signed in, if
     * there is one.
     */
    public synchronized Task<AuthResult> signInAnonymously() {
        FirebaseUser user = new FirebaseUser(this);
        accounts.add(user);
        return signIn(user);
    }

    /** Signs in the account that holds the credential; a new token-based identity makes a new account. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = holderOf(credential);
        if (user == null) {
            if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier."));
            }
            user = new FirebaseUser(this);
            user.providers.add(new UserInfo(credential));
            accounts.add(user);
        } else if (!user.holds(credential)) {
            // A wrong password gives a plain FirebaseAuthException here, where Firebase throws
            // FirebaseAuthInvalidCredentialsException.
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid."));
        }
        return signIn(user);
    }
}
