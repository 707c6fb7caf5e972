/*
 * Adapts Firebase Authentication to the app's account and cloud-service interfaces. It signs users
 * in with email and password, anonymously, or with Facebook, Google and Play Games tokens, links
 * those providers to an account that is already signed in, and answers queries about the current
 * user and its linked providers. Most operations check readiness through getAuth and then read the
 * process-wide FirebaseAuth current user, so the user held by the Firebase SDK is the state all
 * methods share. Results reach the caller's callback from Firebase task listeners, with each step
 * logged and sent to EventReporter. Email credentials are saved in LocalStorage after a successful
 * link or sign-in so reauthentication can reuse them.
 */
package com.norvomex.firebase;

import account.AuthProvider;
import account.ReloadCallback;
import account.UnlinkCallback;
import auth.LoginCallback;

import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.norvomex.base.test.EventReporter;
import com.norvomex.base.test.data.EventLevel;

import consumer.ResultCallback;

import core.AppContext;
import core.AppLogger;
import core.CloudService;

import format.ErrorText;

import java.util.HashSet;

import org.json.JSONObject;

import provider.TokenProvider;

import storage.LocalStorage;

/**
 * Holds no user state of its own beyond the token providers; every query and action reads the
 * current user from the FirebaseAuth singleton at the moment it runs, so a sign-in or sign-out
 * made elsewhere in the process is seen by the next call here.
 */
public class FBAuth implements AuthProvider, CloudService {

    /**
     * Log tag passed to AppLogger on most log lines; the EventReporter calls use their own fixed
     * category string instead.
     */
    public static final String TAG = "Firebase";

    /**
     * Token suppliers are queried through get() at the moment a link or reauthentication runs
     * rather than at init, so a token the provider refreshed in between is picked up by a retry.
     * Any of them may be null; each reader checks for null before calling get().
     */
    private TokenProvider playGamesTokenProvider;
    private TokenProvider facebookTokenProvider;
    private TokenProvider googleTokenProvider;
    private boolean enabled = false;

    /**
     * Stores the three token suppliers; the third parameter, named tokenProvider, is the Play
     * Games supplier. Until this runs, the suppliers are null and linkFacebook, linkGoogle and
     * linkPlayGames report an invalid token instead of contacting Firebase.
     */
    @Override
    public void init(JSONObject config, boolean directBoot, TokenProvider tokenProvider, TokenProvider facebookTokenProvider, TokenProvider googleTokenProvider) {
        enabled = directBoot;
        this.playGamesTokenProvider = tokenProvider;
        this.facebookTokenProvider = facebookTokenProvider;
        this.googleTokenProvider = googleTokenProvider;
    }

    /**
     * Maps the app's channel names to Firebase provider ids, for example "email" becomes
     * "password" and "playgames" becomes "playgames.google.com"; any other name yields null, which
     * callers treat as an unsupported channel. channelId must not be null, because a switch on a
     * null String throws NullPointerException; isLinked and canUnlink check for null before
     * calling this.
     */
    private String toProviderId(String channelId) {
        switch (channelId) {
            case "google":
                return "google.com";
            case "playgames":
                return "playgames.google.com";
            case "facebook":
                return "facebook.com";
            case "anonymous":
                return "anonymous";
            case "email":
                return "password";
            default:
                return null;
        }
    }

    /**
     * Serves as a readiness gate: it returns null when FirebaseAppHolder says the app is not
     * ready, or when FirebaseAuth.getInstance throws, and the instance otherwise. Callers use only
     * the null test and then call FirebaseAuth.getInstance() again themselves, so the second call
     * runs only after this one has succeeded.
     */
    private FirebaseAuth getAuth() {
        if (!FirebaseAppHolder.isReady()) {
            AppLogger.warn(TAG, "FirebaseApp 尚未就绪，拒绝执行 Auth 操作");
            return null;
        }
        try {
            return FirebaseAuth.getInstance();
        } catch (Throwable throwable) {
            AppLogger.error(TAG, ErrorText.format(throwable, new StringBuilder("获取 FirebaseAuth 失败: ")));
            return null;
        }
    }

    /**
     * Signs in or links with an email and password, choosing the path from the current user:
     * reauthenticate if an email link exists with the same address, sign out and start over if it
     * holds a different address, link the credential if another provider is signed in, and sign in
     * when no user exists. tryReauth allows one reauthentication round after
     * FirebaseAuthRecentLoginRequiredException; the retry passes false so it cannot repeat.
     */
    @Override
    public void loginWithEmail(String email, String password, LoginCallback callback, boolean tryReauth) {
        AppLogger.info(TAG, "start login with email:" + email);

        // Rejects null or empty input before any Firebase call, because
        // EmailAuthProvider.getCredential and the sign-in calls need both values; the callback
        // gets a failure with channel "email".
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            AppLogger.info("sign with email failed: invalid email or password");
            EventReporter.getInstance().report("Firebase_Auth", "绑定email失败，无效账户信息", EventLevel.ERROR, "");

            if (callback != null) {
                callback.onLoginResult("firebase", false, "email", "invalid email or password");
            }
            return;
        }

        // Without a ready FirebaseAuth nothing below can run, so the caller gets "not init" and no
        // further callback follows.
        if (getAuth() == null) {
            EventReporter.getInstance().report("Firebase_Auth", "绑定email失败，当前未初始化", EventLevel.ERROR, "");

            if (callback != null) {
                callback.onLoginResult("firebase", false, "email", "not init");
            }
            return;
        }

        // A non-null user here may be anonymous or signed in with another provider; either way the
        // email credential is attached to that user instead of starting a new session.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            EventReporter.getInstance().report("Firebase_Auth", "已存在登录用户，开始检测是否已绑定", EventLevel.NORMAL, "用户id:" + currentUser.getUid());
            AppLogger.info(TAG, "current user valid! check had linked with email yet");
            //check if user is linked with Email Credential
            for (UserInfo userInfo : currentUser.getProviderData()) {
                if (userInfo != null && "password".equals(userInfo.getProviderId())) {
                    AppLogger.info(TAG, "had linked with email!!! just re-auth");

                    EventReporter.getInstance().report("Firebase_Auth", "已登录用户已绑定Email，检查是否同一个email", EventLevel.NORMAL, "用户id:" + currentUser.getUid());
                    String linkedEmail = userInfo.getEmail();
                    AppLogger.info(TAG, "user info email:" + linkedEmail);
                    if (TextUtils.isEmpty(linkedEmail)) {
                        linkedEmail = LocalStorage.shared.getString("__saved_email", null);
                        AppLogger.info(TAG, "saved email:" + linkedEmail);
                    }
                    //is it the same email?
                    if (email.equals(linkedEmail)) {
                        EventReporter.getInstance().report("Firebase_Auth", "同一个email,开始重新激活", EventLevel.NORMAL, "用户id:" + currentUser.getUid());
                        // Reauthentication only refreshes the existing session with the same
                        // credential; it neither links nor creates anything, and the saved
                        // credentials are not rewritten on this path.
                        currentUser.reauthenticate(
                                EmailAuthProvider.getCredential(email, password)
                        ).addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                // After a successful task the current user is read again from
                                // FirebaseAuth, because success alone is not taken as proof that a
                                // user is still signed in.
                                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                                    AppLogger.info(TAG, "re-auth with email succeed! but user invalid");
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活成功，但是获取用户信息失败", EventLevel.ERROR, "");
                                    if (callback != null) {
                                        callback.onLoginResult("firebase", false, "email", "invalid user");
                                    }
                                } else {
                                    AppLogger.info(TAG, "re-auth with email succeed!");
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活成功", EventLevel.NORMAL, "用户id:" + currentUser.getUid());
                                    if (callback != null) {
                                        callback.onLoginResult("firebase", true, "email", "");
                                    }
                                }
                            } else {
                                // A failed task may carry no exception, so "unknown" stands in as
                                // the message passed to the callback and the report.
                                String errMsg = task.getException() != null ? task.getException().getMessage() : "unknown";
                                AppLogger.info(TAG, "re-auth with email failed;" + errMsg);
                                EventReporter.getInstance().report("Firebase_Auth", "重新激活失败", EventLevel.ERROR, errMsg);
                                if (callback != null) {
                                    callback.onLoginResult("firebase", false, "email", errMsg);
                                }
                            }
                        });
                        return;
                    } else {
                        AppLogger.info(TAG, "linked with anthor email yet!!! quit current user,login enter email");
                        // Signing out first means the recursive call finds no current user and
                        // takes the plain sign-in branch, so this branch does not run again for
                        // the same call.
                        FirebaseAuth.getInstance().signOut();
                        loginWithEmail(email, password, callback, tryReauth);
                        return;
                    }
                }
            }

            AppLogger.info(TAG, "already signed user; just link email");
            EventReporter.getInstance().report("Firebase_Auth", "开始绑定Email", EventLevel.NORMAL, "");

            // Attaches the email credential to the signed-in user, which keeps the same uid;
            // failures are sorted by exception type below.
            currentUser.linkWithCredential(
                    EmailAuthProvider.getCredential(email, password)
            ).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    AppLogger.info(TAG, "link to email success");
                    EventReporter.getInstance().report("Firebase_Auth", "绑定Email成功", EventLevel.NORMAL, "");
                    if (callback != null) {
                        callback.onLoginResult("firebase", true, "email", "");
                    }
                    // Saved only after success; reauthenticateCurrentUser reads these keys for its
                    // email branch and the same-address check above reads the email key as a
                    // fallback.
                    LocalStorage.shared.putString("__saved_email", email);
                    LocalStorage.shared.putString("__saved_password", password);
                } else {
                    EventReporter.getInstance().report("Firebase_Auth", "绑定Email失败，开始拆解原因", EventLevel.NORMAL, "");

                    Exception exception = task.getException();
                    // Firebase raises this when the session is too old for a sensitive change such
                    // as linking; the user must prove their identity again before the link can
                    // succeed.
                    if (exception instanceof FirebaseAuthRecentLoginRequiredException) {
                        AppLogger.info(TAG, "require recent login re-auth");
                        // When tryReauth is true, one reauthentication is attempted through
                        // whichever provider the user already has, and the whole login is then
                        // repeated.
                        if (tryReauth) {
                            EventReporter.getInstance().report("Firebase_Auth", "绑定失效，重新激活", EventLevel.NORMAL, "");
                            reauthenticateCurrentUser((success) -> {
                                AppLogger.info(TAG, "require recent login re-auth result:" + success);
                                if (success) {
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活成功", EventLevel.NORMAL, "");
                                    // Passing false bounds the retry: if the repeated link raises
                                    // the same exception, the else branch reports failure instead
                                    // of reauthenticating again.
                                    loginWithEmail(email, password, callback, false);
                                } else {
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活失败", EventLevel.ERROR, "");
                                    if (callback != null) {
                                        // The reported message comes from the original link
                                        // failure captured by the lambda, not from the
                                        // reauthentication, which only yields a boolean.
                                        callback.onLoginResult("firebase", false, "email", exception.getMessage());
                                    }
                                }
                            });
                        } else {
                            AppLogger.info(TAG, "unable to reauthentication");
                            EventReporter.getInstance().report("Firebase_Auth", "重新激活失败", EventLevel.ERROR, "");
                            if (callback != null) {
                                callback.onLoginResult("firebase", false, "email", exception.getMessage());
                            }
                        }
                    } else if (exception instanceof FirebaseAuthUserCollisionException) {
                        // A collision means the email is already bound to a different Firebase
                        // account; signing out and calling again switches to that account through
                        // the no-user sign-in branch, keeping tryReauth unchanged.
                        AppLogger.info(TAG, "FirebaseAuthUserCollisionException");
                        EventReporter.getInstance().report("Firebase_Auth", "用户碰撞，退出当前用户，重新登录", EventLevel.NORMAL, "");
                        FirebaseAuth.getInstance().signOut();
                        AppLogger.info(TAG, "recover previous account, sign out current account");
                        loginWithEmail(email, password, callback, tryReauth);
                    } else if (exception instanceof FirebaseAuthInvalidUserException) {
                        // The current user is no longer valid, so a new account is created for the
                        // address and then signed in explicitly before the result is reported.
                        AppLogger.info(TAG, "invalid user! start create");
                        EventReporter.getInstance().report("Firebase_Auth", "无效用户，开始创建用户", EventLevel.NORMAL, "");
                        // Creation and sign-in run as two chained tasks; a failure at either step
                        // ends the chain with that step's message and saves nothing.
                        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnCompleteListener(createTask -> {
                            if (createTask.isSuccessful()) {
                                AppLogger.info(TAG, "create user success, start sign");
                                EventReporter.getInstance().report("Firebase_Auth", "创建用户成功，开始登录", EventLevel.NORMAL, "");
                                FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(signTask -> {
                                    if (signTask.isSuccessful()) {
                                        AppLogger.info(TAG, "sign success");
                                        EventReporter.getInstance().report("Firebase_Auth", "登录成功", EventLevel.NORMAL, "");
                                        if (callback != null) {
                                            callback.onLoginResult("firebase", true, "email", "");
                                        }
                                        // Same saving rule as after a successful link: the
                                        // credentials are stored only once sign-in has succeeded.
                                        LocalStorage.shared.putString("__saved_email", email);
                                        LocalStorage.shared.putString("__saved_password", password);
                                    } else {
                                        String errMsg = signTask.getException() != null ? signTask.getException().getMessage() : "unknown";
                                        AppLogger.info(TAG, "sign failed!" + errMsg);
                                        EventReporter.getInstance().report("Firebase_Auth", "登录失败", EventLevel.ERROR, errMsg);
                                        if (callback != null) {
                                            callback.onLoginResult("firebase", false, "email", errMsg);
                                        }
                                    }
                                });
                            } else {
                                String errMsg = createTask.getException() != null ? createTask.getException().getMessage() : "unknown";
                                EventReporter.getInstance().report("Firebase_Auth", "创建用户失败", EventLevel.ERROR, errMsg);
                                AppLogger.info(TAG, "create user failed: " + errMsg);
                                if (callback != null) {
                                    callback.onLoginResult("firebase", false, "email", errMsg);
                                }
                            }
                        });
                    } else {
                        // Any other failure, or a failed task with no exception, goes straight to
                        // the callback with its message or "unknown".
                        String errMsg = exception != null ? exception.getMessage() : "unknown";
                        AppLogger.info(TAG, "sign with email failed:" + errMsg);
                        EventReporter.getInstance().report("Firebase_Auth", "其它原因，绑定失败", EventLevel.ERROR, errMsg);
                        if (callback != null) {
                            callback.onLoginResult("firebase", false, "email", errMsg);
                        }
                    }
                }
            });

        } else {
            //not link to any account
            AppLogger.info(TAG, "no user signed! sign to email");
            // No current user, so a direct email sign-in is tried first; creating an account
            // happens only if Firebase reports an invalid user.
            EventReporter.getInstance().report("Firebase_Auth", "开始登录", EventLevel.NORMAL, "");
            // On success the session now belongs to this email account; the credentials are saved
            // for later reauthentication.
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(result -> {
                if (result.isSuccessful()) {
                    AppLogger.info(TAG, "sign with email success");
                    EventReporter.getInstance().report("Firebase_Auth", "登录成功", EventLevel.NORMAL, "");

                    if (callback != null) {
                        callback.onLoginResult("firebase", true, "email", "");
                    }
                    LocalStorage.shared.putString("__saved_email", email);
                    LocalStorage.shared.putString("__saved_password", password);
                } else {
                    EventReporter.getInstance().report("Firebase_Auth", "登录失败, 开始拆解原因", EventLevel.ERROR, "");

                    Exception exception = result.getException();
                    // With no current user, reauthenticateCurrentUser reports false when it still
                    // finds no signed-in user, which ends in the failure result below.
                    if (exception instanceof FirebaseAuthRecentLoginRequiredException) {
                        if (tryReauth) {
                            EventReporter.getInstance().report("Firebase_Auth", "绑定失效，重新激活", EventLevel.ERROR, "");

                            AppLogger.info(TAG, "sign with email require recent login re-auth");
                            reauthenticateCurrentUser((success) -> {
                                if (success) {
                                    EventReporter.getInstance().report("Firebase_Auth", "激活成功，重新绑定", EventLevel.NORMAL, "");

                                    // Repeats the whole login with tryReauth false, so a second
                                    // recent-login failure goes to the non-retry branch.
                                    loginWithEmail(email, password, callback, false);
                                } else {
                                    EventReporter.getInstance().report("Firebase_Auth", "激活失败，绑定失败", EventLevel.ERROR, "");

                                    if (callback != null) {
                                        callback.onLoginResult("firebase", false, "email", exception.getMessage());
                                    }
                                }
                            });
                        } else {
                            AppLogger.info(TAG, "sign with email unable to reauthentication");
                            EventReporter.getInstance().report("Firebase_Auth", "激活后，绑定依然无效", EventLevel.ERROR, "");

                            if (callback != null) {
                                callback.onLoginResult("firebase", false, "email", exception.getMessage());
                            }
                        }
                    } else if (exception instanceof FirebaseAuthInvalidUserException) {
                        // The address has no usable account, so one is created with the given
                        // password and then signed in.
                        AppLogger.info(TAG, "sign with email invalid user! start create");
                        EventReporter.getInstance().report("Firebase_Auth", "无效用户，开始创建用户", EventLevel.NORMAL, "");

                        //signin with user's credential fail, create new user account
                        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnCompleteListener(createTask -> {
                            if (createTask.isSuccessful()) {
                                AppLogger.info(TAG, "create user success, start sign");
                                EventReporter.getInstance().report("Firebase_Auth", "创建用户成功，开始登录", EventLevel.NORMAL, "");
                                FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(signTask -> {
                                    if (signTask.isSuccessful()) {
                                        AppLogger.info(TAG, "sign success");
                                        EventReporter.getInstance().report("Firebase_Auth", "登录成功", EventLevel.NORMAL, "");
                                        if (callback != null) {
                                            callback.onLoginResult("firebase", true, "email", "");
                                        }
                                        // Stored only after the final sign-in succeeds, matching
                                        // the other success paths.
                                        LocalStorage.shared.putString("__saved_email", email);
                                        LocalStorage.shared.putString("__saved_password", password);
                                    } else {
                                        String errMsg = signTask.getException() != null ? signTask.getException().getMessage() : "unknown";
                                        AppLogger.info(TAG, "sign failed!" + errMsg);
                                        EventReporter.getInstance().report("Firebase_Auth", "登录失败", EventLevel.ERROR, errMsg);
                                        if (callback != null) {
                                            callback.onLoginResult("firebase", false, "email", errMsg);
                                        }
                                    }
                                });
                            } else {
                                String errMsg = createTask.getException() != null ? createTask.getException().getMessage() : "unknown";
                                AppLogger.info(TAG, "create user failed: " + errMsg);
                                EventReporter.getInstance().report("Firebase_Auth", "创建用户失败", EventLevel.ERROR, errMsg);
                                if (callback != null) {
                                    callback.onLoginResult("firebase", false, "email", errMsg);
                                }
                            }
                        });
                    } else {
                        // Covers wrong passwords and any other sign-in error, reported with the
                        // exception message or "unknown".
                        String errMsg = exception != null ? exception.getMessage() : "unknown";
                        AppLogger.info(TAG, "sign with email failed:" + errMsg);

                        EventReporter.getInstance().report("Firebase_Auth", "其它原因，绑定失败", EventLevel.ERROR, errMsg);

                        if (callback != null) {
                            callback.onLoginResult("firebase", false, "email", errMsg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true only when Firebase is ready, the channel maps to a known provider id, a user is
     * signed in, and one of its provider entries carries that id. Example: channel "facebook" maps
     * to "facebook.com", so a user with a "facebook.com" entry yields true.
     */
    @Override
    public boolean isLinked(String channel) {
        if (getAuth() == null) {
            return false;
        }
        if (channel == null || channel.isEmpty()) {
            return false;
        }
        // An unknown channel name maps to null and counts as not linked rather than throwing.
        String providerId = toProviderId(channel);
        if (providerId == null) {
            return false;
        }
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            return false;
        }
        // Null entries in the provider list are skipped; the first matching id ends the search.
        for (UserInfo userInfo : currentUser.getProviderData()) {
            if (userInfo != null && providerId.equals(userInfo.getProviderId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats "not ready" and "no user" as anonymous, so false is returned only when a signed-in
     * user exists and Firebase marks it non-anonymous.
     */
    @Override
    public boolean isAnonymous() {
        if (getAuth() == null) {
            return true;
        }
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        return currentUser == null || currentUser.isAnonymous();
    }

    /**
     * Allows unlinking only when the channel is linked and at least two of the four counted
     * providers (Google, Play Games, Facebook, email) are linked, so the user keeps another way
     * in. Example: entries "google.com" and "password" with channel "google" give targetLinked
     * true and a count of 2, so true; with only "google.com" the count is 1, so false.
     */
    @Override
    public boolean canUnlink(String channel) {
        if (channel == null || channel.isEmpty()) {
            return false;
        }
        String providerId = toProviderId(channel);
        // Play Games is never unlinkable through this check, whatever else is linked.
        if ("playgames.google.com".equals(providerId)) {
            return false;
        }
        if (getAuth() == null) {
            return false;
        }
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            return false;
        }
        boolean targetLinked = false;
        // Counts linked entries among the four provider ids listed below; other ids, such as
        // "anonymous", do not count.
        int secondAccount = 0;
        for (UserInfo userInfo : currentUser.getProviderData()) {
            if (userInfo != null) {
                // providerId can be null for an unknown channel; then targetLinked stays false and
                // the method returns false.
                if (providerId != null && providerId.equals(userInfo.getProviderId())) {
                    targetLinked = true;
                }
                if ("google.com".equals(userInfo.getProviderId()) || "playgames.google.com".equals(userInfo.getProviderId()) || "facebook.com".equals(userInfo.getProviderId()) || "password".equals(userInfo.getProviderId())) {
                    secondAccount++;
                }
            }
        }
        // Both conditions are required: a linked target alone is not enough unless a second
        // counted provider remains after removal.
        return targetLinked && secondAccount >= 2;
    }

    /**
     * Unlinks the provider for the channel from the signed-in user and reports the result with the
     * channel name as given; it does not consult canUnlink, so callers that want that guard call
     * it first.
     */
    @Override
    public void unlink(String channel, UnlinkCallback callback) {
        if (getAuth() == null) {
            EventReporter.getInstance().report("Firebase_Auth", "解绑" + channel + "失败，当前未初始化", EventLevel.ERROR, "");
            if (callback != null) {
                callback.onUnlinked(channel, false, "had not init");
            }
            return;
        }
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            EventReporter.getInstance().report("Firebase_Auth", "解绑" + channel + "失败，当前未登录", EventLevel.ERROR, "");

            if (callback != null) {
                callback.onUnlinked(channel, false, "had not sign in");
            }
            return;
        }
        // Channels with no provider id mapping fall to the else branch and are reported as "unable
        // to unlink" without a Firebase call.
        String providerId = toProviderId(channel);
        if (providerId != null) {
            // The result arrives asynchronously; on failure the exception message, or "unknown",
            // goes to the callback.
            currentUser.unlink(providerId).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    AppLogger.info(TAG, "unlink " + channel + " success");
                    EventReporter.getInstance().report("Firebase_Auth", "解绑" + channel + "成功", EventLevel.NORMAL, "");
                    if (callback != null) {
                        callback.onUnlinked(channel, true, "");
                    }
                } else {
                    String errMsg = task.getException() != null ? task.getException().getMessage() : "unknown";
                    EventReporter.getInstance().report("Firebase_Auth", "解绑" + channel + "失败", EventLevel.ERROR, errMsg);
                    AppLogger.info(TAG, "unlink " + channel + " failed:" + errMsg);
                    if (callback != null) {
                        callback.onUnlinked(channel, false, errMsg);
                    }
                }
            });
        } else {
            EventReporter.getInstance().report("Firebase_Auth", "解绑" + channel + "失败，无效的渠道Id", EventLevel.ERROR, "");
            if (callback != null) {
                callback.onUnlinked(channel, false, "unable to unlink");
            }
        }
    }

    /**
     * Returns the Firebase uid of the current user, or an empty string when Firebase is not ready
     * or no one is signed in.
     */
    @Override
    public String getUserId() {
        if (getAuth() == null) {
            return "";
        }
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        return currentUser != null ? currentUser.getUid() : "";
    }

    /**
     * Returns a JSON object string with id, name, photo and email. A channel without a provider id
     * mapping yields the Firebase user's own fields; a mapped channel yields the fields of the
     * matching provider entry. Absent values become empty strings, and any missing user, entry or
     * JSON error yields "{}".
     */
    @Override
    public String getUserInfo(String channel) {
        if (getAuth() == null) {
            return "{}";
        }
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            return "{}";
        }
        // If requesting platform-specific info (e.g. facebook.com), find matching provider
        String targetProviderId = toProviderId(channel);
        // For an unmapped channel the uid here is the Firebase uid; for a mapped one the id below
        // is the provider entry's uid.
        if (targetProviderId == null) {
            // No specific provider - return current Firebase user info
            try {
                JSONObject json = new JSONObject();
                json.put("id", currentUser.getUid());
                json.put("name", currentUser.getDisplayName() != null ? currentUser.getDisplayName() : "");
                // getPhotoUrl returns a Uri, converted to its string form; a null Uri becomes an
                // empty string so every key is present.
                json.put("photo", currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : "");
                json.put("email", currentUser.getEmail() != null ? currentUser.getEmail() : "");
                return json.toString();
            } catch (Exception e) {
                AppLogger.error(TAG, ErrorText.format(e, new StringBuilder("get current user info err:")));
                return "{}";
            }
        }
        // Example: channel "facebook" selects the "facebook.com" entry; if the user has no such
        // entry the loop ends and "{}" is returned.
        for (UserInfo userInfo : currentUser.getProviderData()) {
            if (userInfo != null && userInfo.getProviderId().equals(targetProviderId)) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("id", userInfo.getUid());
                    json.put("name", userInfo.getDisplayName() != null ? userInfo.getDisplayName() : "");
                    json.put("photo", userInfo.getPhotoUrl() != null ? userInfo.getPhotoUrl().toString() : "");
                    json.put("email", userInfo.getEmail() != null ? userInfo.getEmail() : "");
                    return json.toString();
                } catch (Exception e) {
                    AppLogger.error(TAG, ErrorText.format(e, new StringBuilder("get current user info err:")));
                }
                // Stops at the first matching entry even when building its JSON failed, so a
                // failure yields "{}" rather than trying later entries.
                break;
            }
        }
        return "{}";
    }

    /**
     * Signs the current Firebase user out of this process without checking for a user first; it
     * uses FirebaseApp.getApps instead of getAuth as its readiness test.
     */
    @Override
    public void logout() {
        // Any Throwable, including one from FirebaseApp.getApps, is logged and swallowed, so
        // logout never throws to its caller.
        try {
            // Only sign out when FirebaseApp was already initialized in this process.
            if (FirebaseApp.getApps(AppContext.get()).isEmpty()) {
                AppLogger.warn(TAG, "FirebaseApp not initialized in current process, skip logout.");
                return;
            }
            FirebaseAuth.getInstance().signOut();
        } catch (Throwable throwable) {
            AppLogger.error(TAG, ErrorText.format(throwable, new StringBuilder("Failed to logout Firebase:")));
        }
    }

    /**
     * Starts an anonymous Firebase session and reports it through the callback with channel
     * "anonymous"; it does not check for an existing user first.
     */
    @Override
    public void signInAnonymously(LoginCallback callback) {
        AppLogger.info(TAG, "start sign Anonymous");
        EventReporter.getInstance().report("Firebase_Auth", "调用匿名登录", EventLevel.NORMAL, "");

        if (getAuth() == null) {
            EventReporter.getInstance().report("Firebase_Auth", "匿名登录失败，当前未初始化", EventLevel.ERROR, "");

            if (callback != null) {
                callback.onLoginResult("firebase", false, "anonymous", "not init");
            }
            return;
        }

        // The listener runs after the task completes; the callback is not called synchronously
        // except on the not-ready path above.
        FirebaseAuth.getInstance().signInAnonymously()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // The user is read again after success so that a missing user is reported
                        // as "invalid user" instead of success.
                        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        if (currentUser == null) {
                            AppLogger.info(TAG, "sign Anonymous succeed! but user invalid");
                            EventReporter.getInstance().report("Firebase_Auth", "匿名登录成功，但用户信息创建失败", EventLevel.ERROR, "");
                            if (callback != null) {
                                callback.onLoginResult("firebase", false, "anonymous", "invalid user");
                            }
                        } else {
                            AppLogger.info(TAG, "sign Anonymous succeed");
                            EventReporter.getInstance().report("Firebase_Auth", "匿名登录成功", EventLevel.NORMAL, "用户id:" + currentUser.getUid());
                            if (callback != null) {
                                callback.onLoginResult("firebase", true, "anonymous", "");
                            }
                        }
                    } else {
                        // A failed task with no exception is reported as "unknown".
                        String errMsg = task.getException() != null ? task.getException().getMessage() : "unknown";
                        AppLogger.info(TAG, "sign Anonymous failed:" + errMsg);
                        EventReporter.getInstance().report("Firebase_Auth", "匿名登录失败", EventLevel.ERROR, errMsg);
                        if (callback != null) {
                            callback.onLoginResult("firebase", false, "anonymous", errMsg);
                        }
                    }
                });
    }

    /**
     * Uses the Facebook access token from facebookTokenProvider to reauthenticate if Facebook is
     * already linked, link it to the signed-in user otherwise, or sign in with it when no user
     * exists. tryReauth allows one reauthentication round after a recent-login failure, and a
     * credential collision signs out and repeats the call.
     */
    @Override
    public void linkFacebook(LoginCallback callback, boolean tryReauth) {
        // The token is read once per call; the recursive retries below call get() again and may
        // see a newer token.
        String accessToken = facebookTokenProvider != null ? facebookTokenProvider.get() : null;
        if (accessToken == null || accessToken.isEmpty()) {
            EventReporter.getInstance().report("Firebase_Auth", "绑定Facebook失败，access token无效", EventLevel.ERROR, "");
            if (callback != null) {
                // This early failure names "facebook" as its first argument, unlike the other
                // results of this method, which name "firebase".
                callback.onLoginResult("facebook", false, "facebook", "invalid facebook access token");
            }
            return;
        }

        if (getAuth() == null) {
            EventReporter.getInstance().report("Firebase_Auth", "绑定Facebook失败，当前未初始化", EventLevel.ERROR, "");

            if (callback != null) {
                callback.onLoginResult("firebase", false, "facebook", "not init");
            }
            return;
        }

        // Branch choice depends only on whether any user is signed in, including an anonymous one.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            EventReporter.getInstance().report("Firebase_Auth", "已存在登录用户，开始检测是否已绑定", EventLevel.NORMAL, "用户id:" + currentUser.getUid());
            AppLogger.info(TAG, "current user valid! check had linked with facebook yet");
            //check if user is linked with fb auth
            for (UserInfo userInfo : currentUser.getProviderData()) {
                if (userInfo != null && "facebook.com".equals(userInfo.getProviderId())) {
                    AppLogger.info(TAG, "had linked with facebook!!! just re-auth");
                    EventReporter.getInstance().report("Firebase_Auth", "已登录用户已绑定Facebook，开始重新激活Facebook", EventLevel.NORMAL, "用户id:" + currentUser.getUid());
                    // Reauthenticating with the fresh token confirms the existing link; nothing is
                    // linked or changed, and the uid reported is the one read before the task.
                    currentUser.reauthenticate(FacebookAuthProvider.getCredential(accessToken)).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                                EventReporter.getInstance().report("Firebase_Auth", "重新激活Facebook成功,但获取用户信息失败", EventLevel.ERROR, "用户id:" + currentUser.getUid());
                                if (callback != null) {
                                    callback.onLoginResult("firebase", false, "facebook", "invalid user");
                                }
                            } else {
                                EventReporter.getInstance().report("Firebase_Auth", "重新激活Facebook成功", EventLevel.NORMAL, "用户id:" + currentUser.getUid());
                                if (callback != null) {
                                    callback.onLoginResult("firebase", true, "facebook", "");
                                }
                            }
                        } else {
                            String errMsg = task.getException() != null ? task.getException().getMessage() : "unknown";
                            EventReporter.getInstance().report("Firebase_Auth", "重新激活Facebook失败", EventLevel.ERROR, errMsg);
                            if (callback != null) {
                                callback.onLoginResult("firebase", false, "facebook", errMsg);
                            }
                        }
                    });
                    return;
                }
            }
            AppLogger.info(TAG, "start link to facebook");

            EventReporter.getInstance().report("Firebase_Auth", "已登录用户未绑定Facebook，开始绑定", EventLevel.NORMAL, "用户id:" + currentUser.getUid());

            // Linking keeps the current uid and adds Facebook as another provider of the same
            // account.
            currentUser.linkWithCredential(
                    FacebookAuthProvider.getCredential(accessToken)
            ).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // Success is reported only if a current user can still be read after the task.
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        EventReporter.getInstance().report("Firebase_Auth", "绑定Facebook成功", EventLevel.NORMAL, "用户id:" + currentUser.getUid());
                        if (callback != null) {
                            callback.onLoginResult("firebase", true, "facebook", "");
                        }
                    } else {
                        EventReporter.getInstance().report("Firebase_Auth", "绑定Facebook成功，但获取用户信息失败", EventLevel.ERROR, "");
                        if (callback != null) {
                            callback.onLoginResult("firebase", false, "facebook", "invalid user");
                        }
                    }
                } else {
                    EventReporter.getInstance().report("Firebase_Auth", "绑定Facebook失败，开始拆解原因", EventLevel.ERROR, "");

                    Exception exception = task.getException();

                    // When tryReauth is true, reauthentication goes through whichever provider the
                    // user already has, chosen by reauthenticateCurrentUser, and the link is then
                    // repeated.
                    if (exception instanceof FirebaseAuthRecentLoginRequiredException) {
                        if (tryReauth) {
                            EventReporter.getInstance().report("Firebase_Auth", "绑定失效，重新激活", EventLevel.NORMAL, "");

                            reauthenticateCurrentUser((success) -> {
                                if (success) {
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活成功，开始重新绑定", EventLevel.NORMAL, "");

                                    // The retry passes false, so a second recent-login failure
                                    // ends with the failure branch instead of looping.
                                    linkFacebook(callback, false);
                                } else {
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活失败", EventLevel.ERROR, exception.getMessage());

                                    if (callback != null) {
                                        callback.onLoginResult("firebase", false, "facebook", exception.getMessage());
                                    }
                                }
                            });
                        } else {
                            EventReporter.getInstance().report("Firebase_Auth", "已重新激活，仍出现绑定失效", EventLevel.ERROR, "");

                            if (callback != null) {
                                callback.onLoginResult("firebase", false, "facebook", exception.getMessage());
                            }
                        }
                    } else if (exception instanceof FirebaseAuthUserCollisionException) {
                        // The Facebook account already belongs to another Firebase user; after
                        // sign-out the repeated call reaches the no-user branch and signs in as
                        // that user.
                        EventReporter.getInstance().report("Firebase_Auth", "用户碰撞，退出当前用户，重新绑定", EventLevel.ERROR, "");

                        //FBAccount must have been linked with other user's firebase account
                        //switch to this FB user
                        FirebaseAuth.getInstance().signOut();
                        // tryReauth is kept here, since no reauthentication has been spent yet.
                        linkFacebook(callback, tryReauth);
                    } else {
                        // Any other failure, or a missing exception, ends with the message or
                        // "unknown".
                        String errMsg = exception != null ? exception.getMessage() : "unknown";

                        EventReporter.getInstance().report("Firebase_Auth", "其它原因，绑定失败", EventLevel.ERROR, errMsg);

                        if (callback != null) {
                            callback.onLoginResult("firebase", false, "facebook", errMsg);
                        }
                    }
                }
            });
        } else {
            // No user is signed in, so the Facebook credential starts or resumes the Firebase
            // account tied to that Facebook account.
            AppLogger.info(TAG, "current user invalid! start sign with facebook");

            EventReporter.getInstance().report("Firebase_Auth", "不存在已登陆用户，开始绑定Facebook", EventLevel.NORMAL, "");
            // signInWithCredential replaces the absent session; success is checked again through
            // getCurrentUser below.
            FirebaseAuth.getInstance().signInWithCredential(
                    FacebookAuthProvider.getCredential(accessToken)
            ).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        EventReporter.getInstance().report("Firebase_Auth", "绑定Facebook成功", EventLevel.NORMAL, "用户id:" + user.getUid());
                        if (callback != null) {
                            callback.onLoginResult("firebase", true, "facebook", "");
                        }
                    } else {
                        EventReporter.getInstance().report("Firebase_Auth", "绑定Facebook成功,获取用户信息失败", EventLevel.ERROR, "");
                        if (callback != null) {
                            callback.onLoginResult("firebase", false, "facebook", "invalid user");
                        }
                    }
                } else {
                    EventReporter.getInstance().report("Firebase_Auth", "绑定Facebook失败，开始分析原因", EventLevel.ERROR, "");
                    Exception exception = task.getException();
                    // reauthenticateCurrentUser reports false when it still finds no signed-in
                    // user, which leads to the failure result below.
                    if (exception instanceof FirebaseAuthRecentLoginRequiredException) {
                        if (tryReauth) {
                            EventReporter.getInstance().report("Firebase_Auth", "绑定失效，重新激活", EventLevel.NORMAL, "");
                            reauthenticateCurrentUser((success) -> {
                                if (success) {
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活成功，开始重新绑定", EventLevel.NORMAL, "");
                                    linkFacebook(callback, false);
                                } else {
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活失败", EventLevel.ERROR, exception.getMessage());
                                    if (callback != null) {
                                        callback.onLoginResult("firebase", false, "facebook", exception.getMessage());
                                    }
                                }
                            });
                        } else {
                            EventReporter.getInstance().report("Firebase_Auth", "已重新激活，仍出现绑定失效", EventLevel.ERROR, "");

                            if (callback != null) {
                                callback.onLoginResult("firebase", false, "facebook", exception.getMessage());
                            }
                        }
                    } else {
                        String errMsg = exception != null ? exception.getMessage() : "unknown";
                        EventReporter.getInstance().report("Firebase_Auth", "其它原因，绑定Facebook失败", EventLevel.ERROR, errMsg);
                        if (callback != null) {
                            callback.onLoginResult("firebase", false, "facebook", errMsg);
                        }
                    }
                }
            });
        }

    }

    /**
     * Same three-way flow as linkFacebook, using the value from googleTokenProvider as a Google ID
     * token: reauthenticate if "google.com" is linked, link to a signed-in user otherwise, or sign
     * in when no user exists, with one reauthentication round and a sign-out retry on collision.
     */
    @Override
    public void linkGoogle(LoginCallback callback, boolean tryReauth) {
        // A null or empty token fails at once, before the readiness check, so no Firebase call is
        // made.
        String googleToken = googleTokenProvider != null ? googleTokenProvider.get() : null;
        if (googleToken == null || googleToken.isEmpty()) {
            EventReporter.getInstance().report("Firebase_Auth", "绑定Google失败，google token无效", EventLevel.ERROR, "");

            if (callback != null) {
                callback.onLoginResult("firebase", false, "google", "invalid play games serverAuthCode");
            }
            return;
        }

        if (getAuth() == null) {
            EventReporter.getInstance().report("Firebase_Auth", "绑定Google失败，当前未初始化", EventLevel.ERROR, "");

            if (callback != null) {
                callback.onLoginResult("firebase", false, "google", "not init");
            }
            return;
        }

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            AppLogger.info(TAG, "current user valid! check had linked with google yet");
            EventReporter.getInstance().report("Firebase_Auth", "已存在登录用户，开始检测是否已绑定", EventLevel.NORMAL, "用户id:" + currentUser.getUid());

            //check if user is linked with google auth
            for (UserInfo userInfo : currentUser.getProviderData()) {
                if (userInfo != null && "google.com".equals(userInfo.getProviderId())) {
                    AppLogger.info(TAG, "had linked with google !!! just re-auth");
                    //re-activate
                    EventReporter.getInstance().report("Firebase_Auth", "已登录用户已绑定Google，开始重新激活Google", EventLevel.NORMAL, "用户id:" + currentUser.getUid());

                    // GoogleAuthProvider.getCredential takes an ID token and an access token; only
                    // the ID token is supplied here and the access token is null.
                    currentUser.reauthenticate(GoogleAuthProvider.getCredential(googleToken, null)).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                                AppLogger.info(TAG, "re-auth with google succeed! but user invalid");
                                EventReporter.getInstance().report("Firebase_Auth", "重新激活Google成功,但获取用户信息失败", EventLevel.ERROR, "用户id:" + currentUser.getUid());
                                if (callback != null) {
                                    callback.onLoginResult("firebase", false, "google", "invalid user");
                                }
                            } else {
                                AppLogger.info(TAG, "re-auth with google succeed!");
                                EventReporter.getInstance().report("Firebase_Auth", "重新激活Google成功", EventLevel.NORMAL, "用户id:" + currentUser.getUid());
                                if (callback != null) {
                                    callback.onLoginResult("firebase", true, "google", "");
                                }
                            }
                        } else {
                            String errMsg = task.getException() != null ? task.getException().getMessage() : "unknown";
                            AppLogger.info(TAG, "re-auth with google failed:" + errMsg);
                            EventReporter.getInstance().report("Firebase_Auth", "重新激活Google失败", EventLevel.ERROR, errMsg);
                            if (callback != null) {
                                callback.onLoginResult("firebase", false, "google", errMsg);
                            }
                        }
                    });
                    return;
                }
            }

            EventReporter.getInstance().report("Firebase_Auth", "已登录用户未绑定Google， 开始绑定", EventLevel.NORMAL, "用户id:" + currentUser.getUid());

            AppLogger.info(TAG, "start link to google");

            // Adds Google to the current account under the same uid; the failure cases below
            // mirror those of linkFacebook.
            currentUser.linkWithCredential(
                    GoogleAuthProvider.getCredential(googleToken, null)
            ).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        AppLogger.info(TAG, "success link to google");
                        EventReporter.getInstance().report("Firebase_Auth", "绑定Google成功", EventLevel.NORMAL, "用户id:" + currentUser.getUid());
                        if (callback != null) {
                            callback.onLoginResult("firebase", true, "google", "");
                        }
                    } else {
                        AppLogger.info(TAG, "sign succeed with google! but user invalid");
                        EventReporter.getInstance().report("Firebase_Auth", "绑定Google成功，但获取用户信息失败", EventLevel.ERROR, "");

                        if (callback != null) {
                            callback.onLoginResult("firebase", false, "google", "invalid user");
                        }
                    }
                } else {
                    EventReporter.getInstance().report("Firebase_Auth", "绑定Google失败，开始拆解原因", EventLevel.ERROR, "");

                    Exception exception = task.getException();
                    // Only this exception leads to reauthentication; the retry below passes false
                    // so it happens at most once per call chain.
                    if (exception instanceof FirebaseAuthRecentLoginRequiredException) {
                        AppLogger.info(TAG, "require recent login re-auth");
                        if (tryReauth) {
                            EventReporter.getInstance().report("Firebase_Auth", "绑定失效，重新激活", EventLevel.NORMAL, "");

                            reauthenticateCurrentUser((success) -> {
                                AppLogger.info(TAG, "require recent login re-auth result:" + success);
                                if (success) {
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活成功，开始重新绑定", EventLevel.NORMAL, "");
                                    linkGoogle(callback, false);
                                } else {
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活失败", EventLevel.ERROR, exception.getMessage());
                                    if (callback != null) {
                                        callback.onLoginResult("firebase", false, "google", exception.getMessage());
                                    }
                                }
                            });
                        } else {
                            AppLogger.info(TAG, "unable to reauthentication");
                            EventReporter.getInstance().report("Firebase_Auth", "已重新激活，仍出现绑定失效", EventLevel.ERROR, "");

                            if (callback != null) {
                                callback.onLoginResult("firebase", false, "google", exception.getMessage());
                            }
                        }
                    } else if (exception instanceof FirebaseAuthUserCollisionException) {
                        // The Google account already belongs to another Firebase user; signing out
                        // lets the repeated call sign in as that user through the no-user branch.
                        AppLogger.info(TAG, "FirebaseAuthUserCollisionException");
                        EventReporter.getInstance().report("Firebase_Auth", "用户碰撞，退出当前用户，重新绑定", EventLevel.ERROR, "");

                        FirebaseAuth.getInstance().signOut();
                        AppLogger.info(TAG, "recover previous account, sign out current account");
                        //Google user must have been linked with other user's firebase account
                        //switch to this Google user
                        linkGoogle(callback, tryReauth);
                    } else {
                        String errMsg = exception != null ? exception.getMessage() : "unknown";
                        AppLogger.info(TAG, "failed link to google; " + errMsg);
                        EventReporter.getInstance().report("Firebase_Auth", "其它原因，绑定失败", EventLevel.ERROR, errMsg);

                        if (callback != null) {
                            callback.onLoginResult("firebase", false, "google", errMsg);
                        }
                    }
                }
            });
        } else {
            //not link to any account
            AppLogger.info(TAG, "current user invalid! start sign with google");
            EventReporter.getInstance().report("Firebase_Auth", "不存在已登陆用户，开始绑定Google", EventLevel.NORMAL, "");

            // With no current user the Google credential signs in directly; there is no collision
            // case on this branch, only recent-login and other failures.
            FirebaseAuth.getInstance().signInWithCredential(
                    GoogleAuthProvider.getCredential(googleToken, null)
            ).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        AppLogger.info(TAG, "sign success with google");
                        EventReporter.getInstance().report("Firebase_Auth", "绑定Google成功", EventLevel.NORMAL, "用户id:" + user.getUid());
                        if (callback != null) {
                            callback.onLoginResult("firebase", true, "google", "");
                        }
                    } else {
                        AppLogger.info(TAG, "sign succeed with google! but user invalid");
                        EventReporter.getInstance().report("Firebase_Auth", "绑定Google成功,获取用户信息失败", EventLevel.ERROR, "");

                        if (callback != null) {
                            callback.onLoginResult("firebase", false, "google", "invalid user");
                        }
                    }
                } else {
                    EventReporter.getInstance().report("Firebase_Auth", "绑定Google失败，开始分析原因", EventLevel.ERROR, "");
                    Exception exception = task.getException();
                    // reauthenticateCurrentUser reports false when it still finds no signed-in
                    // user, so this usually ends in the failure result below.
                    if (exception instanceof FirebaseAuthRecentLoginRequiredException) {
                        AppLogger.info(TAG, "require recent login re-auth");
                        if (tryReauth) {
                            EventReporter.getInstance().report("Firebase_Auth", "绑定失效，重新激活", EventLevel.NORMAL, "");
                            reauthenticateCurrentUser((success) -> {
                                if (success) {
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活成功，开始重新绑定", EventLevel.NORMAL, "");
                                    linkGoogle(callback, false);
                                } else {
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活失败", EventLevel.ERROR, exception.getMessage());
                                    if (callback != null) {
                                        callback.onLoginResult("firebase", false, "google", exception.getMessage());
                                    }
                                }
                            });
                        } else {
                            EventReporter.getInstance().report("Firebase_Auth", "已重新激活，仍出现绑定失效", EventLevel.ERROR, "");

                            if (callback != null) {
                                callback.onLoginResult("firebase", false, "google", exception.getMessage());
                            }
                        }
                    } else {
                        String errMsg = exception != null ? exception.getMessage() : "unknown";
                        EventReporter.getInstance().report("Firebase_Auth", "其它原因，绑定Google失败", EventLevel.ERROR, errMsg);

                        if (callback != null) {
                            callback.onLoginResult("firebase", false, "google", errMsg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same three-way flow for Play Games, using the value from playGamesTokenProvider as a server
     * auth code: reauthenticate if "playgames.google.com" is linked, link to a signed-in user
     * otherwise, or sign in when no user exists.
     */
    @Override
    public void linkPlayGames(LoginCallback callback, boolean tryReauth) {
        // A null or empty code fails before the readiness check, so no Firebase call is made.
        String tokenId = playGamesTokenProvider != null ? playGamesTokenProvider.get() : null;
        if (tokenId == null || tokenId.isEmpty()) {
            EventReporter.getInstance().report("Firebase_Auth", "绑定PlayGames失败，auth token无效", EventLevel.ERROR, "");

            if (callback != null) {
                callback.onLoginResult("firebase", false, "playgames", "invalid play games serverAuthCode");
            }
            return;
        }
        if (getAuth() == null) {
            EventReporter.getInstance().report("Firebase_Auth", "绑定PlayGames失败，当前未初始化", EventLevel.ERROR, "");

            if (callback != null) {
                callback.onLoginResult("firebase", false, "playgames", "not init");
            }
            return;
        }
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            EventReporter.getInstance().report("Firebase_Auth", "已存在登录用户，开始检测是否已绑定", EventLevel.NORMAL, "用户id:" + currentUser.getUid());
            AppLogger.info(TAG, "current user valid! check had linked with play-games yet");

            //check if user is linked with play games auth
            for (UserInfo userInfo : currentUser.getProviderData()) {
                if (userInfo != null && "playgames.google.com".equals(userInfo.getProviderId())) {
                    AppLogger.info(TAG, "had linked with play-games !!! just re-auth");
                    EventReporter.getInstance().report("Firebase_Auth", "已登录用户已绑定PlayGames，开始重新激活PlayGames", EventLevel.NORMAL, "用户id:" + currentUser.getUid());

                    // PlayGamesAuthProvider.getCredential builds a credential from a server auth
                    // code; the same code value is used for all three paths in this method.
                    currentUser.reauthenticate(PlayGamesAuthProvider.getCredential(tokenId)).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                                EventReporter.getInstance().report("Firebase_Auth", "重新激活PlayGames成功,但获取用户信息失败", EventLevel.ERROR, "用户id:" + currentUser.getUid());
                                AppLogger.info(TAG, "re-auth with play-games succeed! but user invalid");
                                if (callback != null) {
                                    callback.onLoginResult("firebase", false, "playgames", "invalid user");
                                }
                            } else {
                                EventReporter.getInstance().report("Firebase_Auth", "重新激活PlayGames成功", EventLevel.NORMAL, "用户id:" + currentUser.getUid());
                                AppLogger.info(TAG, "re-auth with play-games succeed!");
                                if (callback != null) {
                                    callback.onLoginResult("firebase", true, "playgames", "");
                                }
                            }
                        } else {
                            String errMsg = task.getException() != null ? task.getException().getMessage() : "unknown";
                            EventReporter.getInstance().report("Firebase_Auth", "重新激活PlayGames失败", EventLevel.ERROR, errMsg);
                            AppLogger.info(TAG, "re-auth with play-games failed;" + errMsg);
                            if (callback != null) {
                                callback.onLoginResult("firebase", false, "playgames", errMsg);
                            }
                        }
                    });
                    return;
                }
            }
            AppLogger.info(TAG, "start link to play-games");

            EventReporter.getInstance().report("Firebase_Auth", "已登录用户未绑定PlayGames， 开始绑定", EventLevel.NORMAL, "用户id:" + currentUser.getUid());

            //continue work, link to current user
            currentUser.linkWithCredential(
                    PlayGamesAuthProvider.getCredential(tokenId)
            ).addOnCompleteListener(task -> {
                // The success path mirrors the other link methods: a user must still be readable
                // after the task for success to be reported.
                if (task.isSuccessful()) {
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        AppLogger.info(TAG, "success link to play-games");
                        EventReporter.getInstance().report("Firebase_Auth", "绑定PlayGames成功", EventLevel.NORMAL, "用户id:" + currentUser.getUid());
                        if (callback != null) {
                            callback.onLoginResult("firebase", true, "playgames", "");
                        }
                    } else {
                        AppLogger.info(TAG, "sign succeed with play-games! but user invalid");
                        EventReporter.getInstance().report("Firebase_Auth", "绑定PlayGames成功，但获取用户信息失败", EventLevel.ERROR, "");
                        if (callback != null) {
                            callback.onLoginResult("firebase", false, "playgames", "invalid user");
                        }
                    }
                } else {
                    EventReporter.getInstance().report("Firebase_Auth", "绑定PlayGames失败，开始拆解原因", EventLevel.ERROR, "");

                    Exception exception = task.getException();
                    // One reauthentication round is allowed; the retry through linkPlayGames
                    // passes false.
                    if (exception instanceof FirebaseAuthRecentLoginRequiredException) {
                        AppLogger.info(TAG, "require recent login re-auth");
                        if (tryReauth) {
                            EventReporter.getInstance().report("Firebase_Auth", "登录失效，重新激活", EventLevel.NORMAL, "");

                            reauthenticateCurrentUser((success) -> {
                                AppLogger.info(TAG, "require recent login re-auth result:" + success);

                                if (success) {
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活成功，开始重新绑定", EventLevel.NORMAL, "");
                                    linkPlayGames(callback, false);
                                } else {
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活失败", EventLevel.ERROR, exception.getMessage());
                                    if (callback != null) {
                                        callback.onLoginResult("firebase", false, "playgames", exception.getMessage());
                                    }
                                }
                            });
                        } else {
                            EventReporter.getInstance().report("Firebase_Auth", "已重新激活，仍出现绑定失效", EventLevel.ERROR, "");

                            if (callback != null) {
                                callback.onLoginResult("firebase", false, "playgames", exception.getMessage());
                            }
                        }
                    } else if (exception instanceof FirebaseAuthUserCollisionException) {
                        // The Play Games account belongs to another Firebase user; after sign-out
                        // the repeated call signs in as that user.
                        AppLogger.info(TAG, "FirebaseAuthUserCollisionException");
                        EventReporter.getInstance().report("Firebase_Auth", "用户碰撞，退出当前用户，重新绑定", EventLevel.ERROR, "");

                        FirebaseAuth.getInstance().signOut();
                        AppLogger.info(TAG, "recover previous account, sign out current account");
                        //PlayGames user must have been linked with other user's firebase account
                        //switch to this PlayGames user
                        linkPlayGames(callback, tryReauth);
                    } else {
                        String errMsg = exception != null ? exception.getMessage() : "unknown";

                        EventReporter.getInstance().report("Firebase_Auth", "其它原因，绑定失败", EventLevel.ERROR, errMsg);

                        AppLogger.info(TAG, "failed link to play-games; " + errMsg);
                        if (callback != null) {
                            callback.onLoginResult("firebase", false, "playgames", errMsg);
                        }
                    }
                }
            });

        } else {
            //not link to any account
            AppLogger.info(TAG, "current user valid! start sign with play-games");
            // No current user, so the code signs in to the Firebase account tied to the Play Games
            // account, creating it if Firebase does so on first sign-in.
            EventReporter.getInstance().report("Firebase_Auth", "不存在已登陆用户，开始绑定PlayGames", EventLevel.NORMAL, "");

            // Failures here are split into recent-login and all others; there is no collision
            // branch because no existing user is involved.
            FirebaseAuth.getInstance().signInWithCredential(
                    PlayGamesAuthProvider.getCredential(tokenId)
            ).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        AppLogger.info(TAG, "sign success with play-games");
                        EventReporter.getInstance().report("Firebase_Auth", "绑定PlayGames成功", EventLevel.NORMAL, "用户id:" + user.getUid());
                        if (callback != null) {
                            callback.onLoginResult("firebase", true, "playgames", "");
                        }
                    } else {
                        AppLogger.info(TAG, "sign succeed with play-games! but user invalid");
                        EventReporter.getInstance().report("Firebase_Auth", "绑定PlayGames成功,获取用户信息失败", EventLevel.ERROR, "");

                        if (callback != null) {
                            callback.onLoginResult("firebase", false, "playgames", "invalid user");
                        }
                    }
                } else {
                    EventReporter.getInstance().report("Firebase_Auth", "绑定PlayGames失败，开始分析原因", EventLevel.ERROR, "");

                    Exception exception = task.getException();
                    // reauthenticateCurrentUser reports false when no user is signed in, which
                    // leads to the failure result below.
                    if (exception instanceof FirebaseAuthRecentLoginRequiredException) {
                        if (tryReauth) {
                            EventReporter.getInstance().report("Firebase_Auth", "绑定失效，重新激活", EventLevel.NORMAL, "");

                            reauthenticateCurrentUser((success) -> {
                                if (success) {
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活成功，开始重新绑定", EventLevel.NORMAL, "");
                                    linkPlayGames(callback, false);
                                } else {
                                    EventReporter.getInstance().report("Firebase_Auth", "重新激活失败", EventLevel.ERROR, exception.getMessage());
                                    if (callback != null) {
                                        callback.onLoginResult("firebase", false, "playgames", exception.getMessage());
                                    }
                                }
                            });
                        } else {
                            EventReporter.getInstance().report("Firebase_Auth", "已重新激活，仍出现绑定失效", EventLevel.ERROR, "");

                            if (callback != null) {
                                callback.onLoginResult("firebase", false, "playgames", exception.getMessage());
                            }
                        }
                    } else {
                        String errMsg = exception != null ? exception.getMessage() : "unknown";
                        EventReporter.getInstance().report("Firebase_Auth", "其它原因，绑定PlayGames失败", EventLevel.ERROR, errMsg);

                        if (callback != null) {
                            callback.onLoginResult("firebase", false, "playgames", errMsg);
                        }
                    }
                }
            });
        }
    }


    /**
     * Refreshes the current user's data from Firebase and reports success only if a user remains
     * afterwards. reloadCallback is invoked on every path without a null check, so callers must
     * pass one.
     */
    @Override
    public void reload(ReloadCallback reloadCallback) {
        AppLogger.info(TAG, "reload last sign status");
        if (getAuth() == null) {
            reloadCallback.onReload(false, "current user invalid");
            return;
        }
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            AppLogger.info(TAG, "current user valid! start reload");
            // reload fetches the latest account state; a deleted or disabled account shows up as a
            // failed task or a missing user afterwards.
            currentUser.reload().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // The user is read again after success, since a successful reload is not
                    // treated as proof that a session still exists.
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        AppLogger.info(TAG, "reload task succeed! but user invalid");
                        reloadCallback.onReload(false, "invalid user");
                        return;
                    }
                    AppLogger.info(TAG, "reload task succeed!");
                    reloadCallback.onReload(true, "");
                    return;
                }
                // A failed task with no exception is reported as "unknown".
                String errMsg = task.getException() != null ? task.getException().getMessage() : "unknown";
                AppLogger.info(TAG, "reload failed:" + errMsg);
                reloadCallback.onReload(false, errMsg);
            });
        } else {
            AppLogger.info(TAG, "current sign user is null, no sign history");
            reloadCallback.onReload(false, "current user invalid");
        }
    }

    /**
     * Reauthenticates the current user with the first available provider, in the fixed order
     * Google, Play Games, Facebook, email, and reports true or false through resultCallback. Only
     * the first linked provider in that order is tried: if its token is unavailable the result is
     * false without trying the next one.
     */
    private void reauthenticateCurrentUser(ResultCallback<Boolean> resultCallback) {

        if (getAuth() == null) {
            AppLogger.info(TAG, "reauthentication failed; no init");
            resultCallback.accept(false);
            return;
        }

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser == null) {
            AppLogger.info(TAG, "reauthentication failed; no signed user");
            resultCallback.accept(false);
            return;
        }

        // Collects the provider ids once so the checks below are set lookups; duplicate ids
        // collapse into one entry.
        HashSet<String> linkedAccounts = new HashSet<>();
        for (UserInfo userInfo : currentUser.getProviderData()) {
            if (userInfo != null) {
                linkedAccounts.add(userInfo.getProviderId());
            }
        }

        //re-active google
        if (linkedAccounts.contains(GoogleAuthProvider.PROVIDER_ID)) {
            // Google takes priority over every other provider. Example: a user with "google.com"
            // and "password" entries is reauthenticated only with the Google token.
            AppLogger.info(TAG, "start reauthentication with google");
            String googleIdToken = googleTokenProvider != null ? googleTokenProvider.get() : null;
            // Only a null token stops this branch; the credential is built from whatever non-null
            // string the provider returns.
            if (googleIdToken != null) {
                AuthCredential credential = GoogleAuthProvider.getCredential(googleIdToken, null);
                currentUser.reauthenticate(credential).addOnCompleteListener(task -> resultCallback.accept(task.isSuccessful()));
                return;
            } else {
                AppLogger.info(TAG, "reauthentication failed; unable get google idToken");
                resultCallback.accept(false);
                return;
            }
        }
        //re-active play games
        if (linkedAccounts.contains(PlayGamesAuthProvider.PROVIDER_ID)) {
            AppLogger.info(TAG, "start reauthentication with play games");
            String serverCode = playGamesTokenProvider != null ? playGamesTokenProvider.get() : null;
            // Play Games is tried only when Google is not linked; a null code ends with false.
            if (serverCode != null) {
                AuthCredential credential = PlayGamesAuthProvider.getCredential(serverCode);
                currentUser.reauthenticate(credential).addOnCompleteListener(task -> resultCallback.accept(task.isSuccessful()));
                return;
            } else {
                AppLogger.info(TAG, "reauthentication failed; unable get play games server-auth-code");
                resultCallback.accept(false);
                return;
            }
        }
        //re-active facebook
        if (linkedAccounts.contains(FacebookAuthProvider.PROVIDER_ID)) {
            // Facebook is tried only when neither Google nor Play Games is linked.
            AppLogger.info(TAG, "start reauthentication with facebook");
            String token = facebookTokenProvider != null ? facebookTokenProvider.get() : null;
            if (token != null) {
                AuthCredential credential = FacebookAuthProvider.getCredential(token);
                currentUser.reauthenticate(credential).addOnCompleteListener(task -> resultCallback.accept(task.isSuccessful()));
                return;
            } else {
                AppLogger.info(TAG, "reauthentication failed; unable get facebook accessToken");
                resultCallback.accept(false);
                return;
            }

        }

        //re-active email
        if (linkedAccounts.contains(EmailAuthProvider.PROVIDER_ID)) {
            // Email is the last option and uses the credentials saved by a successful email login;
            // both must be present and non-empty, otherwise the result is false.
            AppLogger.info(TAG, "start reauthentication with email");
            String email = LocalStorage.shared.getString("__saved_email", null);
            String password = LocalStorage.shared.getString("__saved_password", null);
            // Example: saved email present but saved password missing, so this condition fails and
            // false is reported without a Firebase call.
            if (email != null && !email.isEmpty() && password != null && !password.isEmpty()) {
                AuthCredential credential = EmailAuthProvider.getCredential(email, password);
                currentUser.reauthenticate(credential).addOnCompleteListener(task -> resultCallback.accept(task.isSuccessful()));
                return;
            } else {
                //unable login with email
                AppLogger.info(TAG, "reauthentication failed; invalid email or password");
                resultCallback.accept(false);
                return;
            }
        }

        // Reached when none of the four provider ids is linked, for example an anonymous-only
        // user, which has no credential to reauthenticate with.
        AppLogger.info(TAG, "reauthentication failed; not valid provider id");
        resultCallback.accept(false);
    }
}
