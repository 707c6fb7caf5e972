/*
 * Implements a Facebook login provider on top of the Facebook Android SDK, with optional
 * confirmation of each token by a server. init reads the app id, optional verify-url, auto_login
 * flag and permission list from a JSON config, then either runs autoLogin or asks the SDK to
 * refresh the current token. login either accepts the existing token or builds a
 * LoginClient.Request itself and starts FacebookActivity; the result comes back through
 * onActivityResult into the CallbackManagerImpl created by init, where login bound the Login
 * request code to its handler. When verifyUrl is non-empty, the token is posted to that server on
 * a new thread and the outcome is delivered on the main looper. After a successful login, user
 * info comes from the cached Profile or a graph fetch, and friends are loaded into friendsJson
 * when user_friends was granted.
 */
package com.norvomex.facebook

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.activity.result.ActivityResultRegistryOwner
import auth.AuthListener
import auth.AuthProvider
import auth.LoginCallback
import core.AppEventBus
import core.AppLogger
import core.CloudService
import cloud.CloudSetupListener
import com.facebook.AccessToken
import com.facebook.AccessTokenManager
import com.facebook.AuthenticationToken
import com.facebook.CallbackManager
import com.facebook.FacebookActivity
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.Profile
import com.facebook.ProfileManager
import com.facebook.internal.CallbackManagerImpl
import com.facebook.internal.Utility
import com.facebook.internal.Validate
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.facebook.login.CodeChallengeMethod
import com.facebook.login.LoginClient
import com.facebook.login.LoginConfiguration
import com.facebook.login.LoginLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.PKCEUtil
import com.norvomex.base.test.EventReporter
import com.norvomex.base.test.data.EventLevel
import java.util.UUID
import network.HttpClientHolder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class FacebookAuth : AuthProvider, CloudService {
    /**
     * Permissions asked for at login. init appends the config's "permissions" entries, or email
     * and public_profile when that array is missing or malformed; nothing clears the list, so each
     * init call adds to what is already there.
     */
    private val permissions: MutableList<String> = ArrayList()
    /**
     * Friends array as JSON text for getFriendsJson. It stays "[]" until a friends request
     * succeeds and is set back to "[]" when a response has no usable data array.
     */
    private var friendsJson: String = "[]"
    /**
     * Created by init. onActivityResult forwards to it, and login throws FacebookException unless
     * it is a CallbackManagerImpl, which includes the case where init has not run and it is still
     * null.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Default receiver: autoLogin and logout always report here, and login uses it when called
     * with a null callback.
     */
    private var listener: AuthListener? = null
    private var pendingCallback: LoginCallback? = null
    private var appId = ""
    /**
     * Read with optString, so a missing "verify-url" key gives "". An empty value means tokens are
     * accepted without a server check.
     */
    private var verifyUrl: String = ""
    private var autoLogin: Boolean = false

    companion object {
        const val PROVIDER_NAME: String = "Facebook"
        const val PERMISSION_PUBLIC_PROFILE: String = "public_profile"
        const val PERMISSION_EMAIL: String = "email"
        const val PERMISSION_USER_FRIENDS: String = "user_friends"

        /**
         * Reports the server check for a login that found an existing token. A null callback means
         * nothing happens, and the event report is skipped too.
         */
        private fun notifyLoginResult(callback: LoginCallback?, verify: Boolean) {
            if (callback != null) {
                if (verify) {
                    callback.onLoginResult("facebook", true, null, null)
                    EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "登录成功", EventLevel.NORMAL, "")
                } else {
                    callback.onLoginResult("facebook", false, null, "verify failed")
                    EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "登录失败", EventLevel.WARNING, "")
                }
            }
        }
    }

    /**
     * JSON of the current Profile, or null when there is no profile, its id is null or empty, or
     * serialization throws. loadUserInfo and getUserInfoJson both treat non-null as "user info
     * already available".
     */
    private val profileJson: String?
        get() {
            try {
                val profile = ProfileManager.getInstance().currentProfile
                if (profile != null) {
                    val id = profile.id
                    if (id != null && id.isNotEmpty()) {
                        return profile.toJSONObject().toString()
                    }
                }
            } catch (ignored: Exception) {
            }
            return null
        }

    /**
     * Runs on the worker thread started by autoLogin. Only the blocking check runs here; the
     * listener call is posted to the main looper, so listeners receive results on the UI thread.
     */
    private fun verifyAutoLogin(token: AccessToken) {
        val verify = verifyTokenWithServer(verifyUrl, token.token)
        AppLogger.info(PROVIDER_NAME, "auto login verify result:$verify")
        Handler(Looper.getMainLooper()).post { notifyAutoLoginResult(verify) }
    }

    /**
     * Does the same job as notifyLoginResult, but always targets listener and sends no event
     * report.
     */
    private fun notifyAutoLoginResult(verified: Boolean) {
        val callback = listener
        if (callback != null) {
            if (verified) {
                callback.onLoginResult("facebook", true, null, null)
            } else {
                callback.onLoginResult("facebook", false, null, "verify failed")
            }
        }
    }

    /**
     * Worker-thread half of the already-logged-in path in login. It passes the boolean to
     * notifyLoginResult on the main thread.
     */
    private fun verifyTokenAndNotify(token: AccessToken, callback: LoginCallback?) {
        val verify = verifyTokenWithServer(verifyUrl, token.token)
        Handler(Looper.getMainLooper()).post { notifyLoginResult(callback, verify) }
    }

    /**
     * GraphRequest callback for loadFriendsList. Each friend's nested picture is flattened in
     * place, so {"picture":{"data":{"url":"u"}}} becomes "picture":"u"; items without picture.data
     * keep their value. A failing item is logged and skipped while the rest are still processed. A
     * missing data array or any outer exception, such as a null jsonObject, resets friendsJson to
     * "[]".
     */
    private fun parseFriendsResponse(response: GraphResponse) {
        try {
            val jsonArray = response.jsonObject.optJSONArray("data")
            if (jsonArray != null) {
                for (index in 0 until jsonArray.length()) {
                    try {
                        val obj = jsonArray.optJSONObject(index)
                        if (obj != null) {
                            val pictureObj = obj.optJSONObject("picture")
                            if (pictureObj != null) {
                                val dataObj = pictureObj.optJSONObject("data")
                                if (dataObj != null) {
                                    obj.put("picture", dataObj.optString("url", ""))
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        AppLogger.warn(PROVIDER_NAME, "parse friend list item err:" + ex.message)
                    }
                }
                friendsJson = jsonArray.toString()
            } else {
                AppLogger.info(PROVIDER_NAME, "request friends list failed! invalid response")
                friendsJson = "[]"
            }
        } catch (e: Exception) {
            AppLogger.info(PROVIDER_NAME, "request friends list failed! invalid response")
            friendsJson = "[]"
        }
    }

    /**
     * Runs only after a login succeeds, whether verified or unchecked. User info always loads and
     * friends load only when user_friends was granted this time. The callback gets only the
     * user-info outcome; the friends list fills in later without a notification.
     */
    private fun onPermissionsGranted(grantedPermissions: Set<String>, callback: LoginCallback?) {
        loadUserInfo(callback)
        if (grantedPermissions.contains(PERMISSION_USER_FRIENDS)) {
            AppLogger.info(PROVIDER_NAME, "friends permission allowed; start load friends list")
            loadFriendsList()
        }
    }

    /**
     * Used by init when auto_login is off. The refresh outcome is only logged, and nothing happens
     * if the SDK is not initialized.
     */
    private fun refreshAccessToken() {
        if (FacebookSdk.isInitialized()) {
            val refreshCallback = object : AccessToken.AccessTokenRefreshCallback {
                override fun OnTokenRefreshFailed(error: FacebookException?) {
                    AppLogger.info(PROVIDER_NAME, "refresh access token failed:" + (if (error != null) error.message else ""))
                }

                override fun OnTokenRefreshed(accessToken: AccessToken) {
                    AppLogger.info(PROVIDER_NAME, "refresh access token succeed:" + accessToken.toString())
                }
            }
            AccessTokenManager.getInstance().refreshCurrentAccessToken(refreshCallback)
        }
    }
    /**
     * Asynchronous request for picture, name and id of friends using the current token.
     * getFriendsJson can still return "[]" until parseFriendsResponse runs.
     */
    private fun loadFriendsList() {
        val params = Bundle()
        params.putString("fields", "picture,name,id")
        GraphRequest(
            AccessToken.getCurrentAccessToken(), "me/friends", params, HttpMethod.GET,
            { response -> parseFriendsResponse(response) }
        ).executeAsync()
    }

    /**
     * Prefers the cached Profile. Otherwise it fetches the user through the SDK's cached graph-me
     * request, builds a Profile from id, name parts, link_uri and picture_uri, and stores it as
     * current so later profileJson reads succeed. Each branch ends in one callback call: success,
     * or failure with a reason string.
     */
    private fun loadUserInfo(callback: LoginCallback?) {
        EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "开始拉取用户信息", EventLevel.NORMAL,"")
        val json = profileJson
        if (json != null) {
            AppLogger.info(PROVIDER_NAME, "got user info from profile:$json")
            callback?.onLoginResult("facebook", true, null, null)
            EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "用户信息拉取成功", EventLevel.NORMAL, "")
        } else {
            val token = AccessToken.getCurrentAccessToken()
            if (token != null) {
                Utility.getGraphMeRequestWithCacheAsync(token.token, object : Utility.GraphMeRequestWithCacheCallback {
                    override fun onFailure(exception: FacebookException?) {
                        AppLogger.info(PROVIDER_NAME, "request user info failed:" + (if (exception != null) exception.message else ""))
                        callback?.onLoginResult("facebook", false, null, "load user failed:" + (if (exception != null) exception.message else ""))
                        EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "用户信息拉取失败", EventLevel.WARNING, if (exception != null) exception.message else "")
                    }

                    override fun onSuccess(userInfo: JSONObject?) {
                        if (userInfo != null) {
                            val userId = userInfo.optString("id")
                            // optString returns "" for a missing key, so this test also rejects a
                            // reply with no id.
                            if (!userId.isNullOrEmpty()) {
                                AppLogger.info(PROVIDER_NAME, "loaded user info:" + userInfo.toString())
                                val linkUriString = userInfo.optString("link_uri")
                                var linkUri: Uri? = null
                                // An empty string leaves the URI null instead of parsing "".
                                if (!TextUtils.isEmpty(linkUriString)) {
                                    linkUri = Uri.parse(linkUriString)
                                }
                                val photoUriString = userInfo.optString("picture_uri")
                                var photoUri: Uri? = null
                                if (!TextUtils.isEmpty(photoUriString)) {
                                    photoUri = Uri.parse(photoUriString)
                                }
                                val profile = Profile(userId,
                                    userInfo.optString("first_name"),
                                    userInfo.optString("middle_name"),
                                    userInfo.optString("last_name"),
                                    userInfo.optString("name"),
                                    linkUri, photoUri)
                                ProfileManager.getInstance().setCurrentProfile(profile, true)
                                callback?.onLoginResult("facebook", true, null, null)
                                EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "用户信息成功", EventLevel.NORMAL, userInfo.toString())
                            } else {
                                AppLogger.info(PROVIDER_NAME, "user id is null! invalid state")
                                callback?.onLoginResult("facebook", false, null, "invalid user id")
                                EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "用户信息拉取失败", EventLevel.WARNING, "用户id无效")
                            }
                        } else {
                            AppLogger.warn(PROVIDER_NAME, "load user success, but invalid response returned")
                            EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "用户信息拉取失败", EventLevel.WARNING, "回调成功，但返回无效信息")
                            callback?.onLoginResult("facebook", false, null, "invalid user info response")
                        }
                    }
                })
            } else {
                AppLogger.error(PROVIDER_NAME, "load user info failed; access token invalid")
                EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "用户信息拉取失败", EventLevel.WARNING, "登录AccessToken无效，拉取用户信息失败")
                callback?.onLoginResult("facebook", false, null, "invalid access token")
            }
        }
    }

    /**
     * This does blocking network I/O, so callers run it on a new Thread. The body sent is
     * {"is_encrypt":false,"data":{"app_id":appId,"token":credential}}. It returns true only when
     * the reply is successful and the reply's "data" string is non-empty. A missing "data" key, unparsable JSON
     * or any network error returns false.
     */
    private fun verifyTokenWithServer(url: String, credential: String): Boolean {
        try {
            val config = JSONObject()
            config.put("is_encrypt", false)

            val data = JSONObject()
            data.put("app_id", appId)
            data.put("token", credential)
            config.put("data", data)

            val client = HttpClientHolder.getInstance().getClient()
            // Serializes the body built above and sends it as UTF-8 JSON.
            val requestBody: RequestBody = config.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request: Request = Request.Builder().url(url).post(requestBody).build()
            val response: Response = client.newCall(request).execute()
            if (response.isSuccessful) {
                // A null body throws here and is caught below, so the method returns false.
                val body = response.body!!.string()
                val validationData = JSONObject(body).getString("data")
                // A "data" value of "" counts as rejection and sends a warning event before false
                // is returned.
                if (!validationData.isNullOrEmpty()) {
                    return true
                }else{
                    EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "中台校验失败", EventLevel.WARNING, "返回非法用户ID")
                }
            }
            response.close()

        } catch (e: Exception) {
            AppLogger.warn(PROVIDER_NAME, "verify login failed:" + e.message)
        }
        return false
    }

    override fun prepare() {

    }

    /**
     * Checks in order: SDK initialized, a current token that is present and unexpired, and a
     * configured verifyUrl. Only the last case does network work, on a new thread; every other
     * case reports failure to listener synchronously. With no verifyUrl, a valid token still
     * reports failure here, whereas login accepts it.
     */
    override fun autoLogin() {
        if (!FacebookSdk.isInitialized()) {
            listener?.onLoginResult("facebook", false, null, "facebook sdk not initialized")
            return
        }

        val token = AccessToken.getCurrentAccessToken()
        if ((token == null) || token.isExpired) {
            AppLogger.info(PROVIDER_NAME, "auto login failed")
            listener?.onLoginResult("facebook", false, null, null)
            return
        }

        if (TextUtils.isEmpty(verifyUrl)) {
            AppLogger.info(PROVIDER_NAME, "auto login load login state: false")
            listener?.onLoginResult("facebook", false, null, null)
        } else {
            Thread { verifyAutoLogin(token) }.start()
        }
    }

    override fun setSetupListener(listener: CloudSetupListener?) {
    }

    /**
     * target is callback or, if null, listener. There are three paths: SDK not initialized means
     * immediate failure; an existing token means instant success or a server check; otherwise the
     * login UI is launched and the outcome arrives later via onActivityResult and
     * loginResultHandler.
     */
    override fun login(callback: LoginCallback?) {
        EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "开始登录", EventLevel.NORMAL, "")
        val target = callback ?: listener
        if (!FacebookSdk.isInitialized()) {
            target?.onLoginResult("facebook", false, null, "facebook sdk not initialized")
            EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "登录失败", EventLevel.WARNING, "facebook sdk 没有初始化")
            return
        }

        if (!isLoggedIn()) {
            // facebook没有处于鉴权状态，调用Activity认证过程
            // 先获取对应的Activity对象再进行认证
            val activity = AppEventBus.getInstance().getCurrentActivity()
            // Without a current activity the login UI cannot be started, so failure is reported at
            // once.
            if (activity != null) {
                pendingCallback = callback
                val loginManager = LoginManager.getInstance()
                val manager = callbackManager
                // Receives the parsed login result. Cancel and error go straight to target.
                // Success goes either directly to onPermissionsGranted or, when verifyUrl is set,
                // through a server check first.
                val loginResultHandler = object : FacebookCallback<LoginResult> {
                    // Runs on a new thread because verifyTokenWithServer blocks. It then hops back
                    // to the main looper.
                    private fun verifyLoginToken(token: AccessToken, granted: Set<String>, loginCallback: LoginCallback?) {
                        val verified = verifyTokenWithServer(verifyUrl, token.token)
                        Handler(Looper.getMainLooper()).post { handleVerifyResult(verified, granted, loginCallback) }
                    }

                    // On the main thread, a verified token continues to onPermissionsGranted,
                    // which later calls loginCallback with the user-info result. A rejected token
                    // fails immediately.
                    private fun handleVerifyResult(verified: Boolean, granted: Set<String>, loginCallback: LoginCallback?) {
                        if (verified) {
                            onPermissionsGranted(granted, loginCallback)
                            EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "登录成功", EventLevel.NORMAL, "登录&校验完成，登录成功")
                            return
                        }
                        loginCallback?.onLoginResult("facebook", false, null, "verify failed")
                        EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "登录失败", EventLevel.ERROR, "登录回调成功， 中台校验失败，请检查校验配置")
                    }

                    override fun onCancel() {
                        AppLogger.info(PROVIDER_NAME, "sign in failed:user canceled")
                        EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "登录失败", EventLevel.WARNING, "用户取消登录")
                        target?.onLoginResult("facebook", false, null, "user canceled")
                    }

                    override fun onError(exception: FacebookException) {
                        AppLogger.info(PROVIDER_NAME, "sign in failed:" + exception.message)
                        target?.onLoginResult("facebook", false, null, exception.message)
                        EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "登录失败", EventLevel.ERROR, exception.message)
                    }

                    override fun onSuccess(loginResult: LoginResult) {
                        AppLogger.info(PROVIDER_NAME, "sign in success:")
                        // Only permissions granted by this login, which onPermissionsGranted
                        // checks for user_friends.
                        val granted = loginResult.recentlyGrantedPermissions
                        AppLogger.info(PROVIDER_NAME, "granted permissions:" + TextUtils.join(",", granted))
                        if (TextUtils.isEmpty(verifyUrl)) {
                            onPermissionsGranted(granted, target)
                            EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "登录成功", EventLevel.NORMAL, "")
                        } else {
                            // The server check uses the SDK's current token rather than the token
                            // inside loginResult.
                            val token = AccessToken.getCurrentAccessToken()
                            if (token != null) {
                                Thread { verifyLoginToken(token, granted, target) }.start()
                            } else {
                                AppLogger.warn(PROVIDER_NAME, "response success, but invalid access token returned")
                                target?.onLoginResult("facebook", false, null, "invalid access token")
                                EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "登录失败", EventLevel.ERROR, "登录回调成功，但是返回无效AccessToken,建议重试")
                            }
                        }
                    }
                }
                // The callbacks map used below exists only on CallbackManagerImpl. A null manager
                // fails this test too.
                if (manager !is CallbackManagerImpl) {
                    throw FacebookException("Unexpected CallbackManager, please use the provided Factory.")
                }
                // Binds the Login request code to this call's handler, replacing any earlier
                // binding, so each login captures its own target. The flow is onActivityResult,
                // then callbackManager, then this callback, then LoginManager.onActivityResult,
                // which calls loginResultHandler.
                val callbackRequestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()
                val registeredCallback = CallbackManagerImpl.Callback { resultCode, data -> loginManager.onActivityResult(resultCode, data, loginResultHandler) }
                manager.callbacks.put(callbackRequestCode, registeredCallback)

                // Build and start the login request
                val loginStarter = LoginManager.getInstance()
                // Built from the configured permissions. Its codeVerifier feeds the PKCE challenge
                // and is sent with the request.
                val loginConfig = LoginConfiguration(permissions)
                if (activity is ActivityResultRegistryOwner) {
                    Log.w(LoginManager.TAG,
                        "You're calling logging in Facebook with an activity supports androidx activity result APIs. Please follow our document to upgrade to new APIs to avoid overriding onActivityResult().")
                }
                // Uses an S256 challenge by default. If hashing throws FacebookException, it falls
                // back to PLAIN with the verifier itself as the challenge.
                var codeChallengeMethod = CodeChallengeMethod.S256
                val codeChallenge: String = try {
                    PKCEUtil.generateCodeChallenge(loginConfig.codeVerifier)
                } catch (e: FacebookException) {
                    codeChallengeMethod = CodeChallengeMethod.PLAIN
                    loginConfig.codeVerifier
                }
                // Turning the list into a set drops duplicate permissions.
                val requestPermissions = loginConfig.permissions.toSet()
                val applicationId = FacebookSdk.getApplicationId()
                // A fresh random id per attempt, shared by the request and the start-event bundle.
                val authId = UUID.randomUUID().toString()
                // Validate.sdkInitialized throws if the SDK is not ready. Each read of
                // FacebookSdk.g and FacebookSdk.h is guarded this way, and null becomes "".
                Validate.sdkInitialized()
                val primarySdkValue = FacebookSdk.g ?: ""
                Validate.sdkInitialized()
                val secondarySdkValue = FacebookSdk.h ?: ""
                val request = LoginClient.Request(requestPermissions, applicationId, authId, loginConfig.nonce, loginConfig.codeVerifier,
                    codeChallenge, codeChallengeMethod, primarySdkValue, secondarySdkValue)
                // Set from whether a current token is active.
                request.isRerequest = AccessToken.isCurrentAccessTokenActive()
                request.messengerPageId = null
                request.resetMessengerState = false
                request.isFamilyLogin = false
                request.shouldSkipAccountDeduplication = false

                // Log the login start event
                val loginLogger = LoginManager.LoginLoggerHolder.getLogger(activity)
                // With no logger available, the start event is skipped and login continues.
                if (loginLogger != null) {
                    // request.isFamilyLogin is set to false above, so the event name here is always
                    // "fb_mobile_login_start".
                    val eventName = if (request.isFamilyLogin) "foa_mobile_login_start" else "fb_mobile_login_start"
                    // Logging is skipped when CrashShield marks the logger as crashing, and any
                    // Throwable is handed to the handler, so logging problems never stop the login
                    // launch.
                    if (!CrashShieldHandler.isObjectCrashing(loginLogger)) {
                        try {
                            val eventBundle = LoginLogger.newAuthorizationLoggingBundle(request.authId)
                            // A JSONException here drops only the extras string; the event is
                            // still logged with the base bundle.
                            try {
                                val extras = JSONObject()
                                extras.put("login_behavior", "NATIVE_WITH_FALLBACK")
                                extras.put("request_code", CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode())
                                extras.put("permissions", TextUtils.join(",", request.permissions))
                                extras.put("default_audience", request.defaultAudience.toString())
                                extras.put("isReauthorize", request.isRerequest)
                                val facebookVersion = loginLogger.facebookVersion
                                if (facebookVersion != null) {
                                    extras.put("facebookVersion", facebookVersion)
                                }
                                extras.put("target_app", request.loginTargetApp.toString())
                                eventBundle.putString("6_extras", extras.toString())
                            } catch (ignored: JSONException) {
                            }
                            loginLogger.logEventImplicitly(eventName, eventBundle)
                        } catch (t: Throwable) {
                            CrashShieldHandler.handleThrowable(t, loginLogger)
                        }
                    }
                }

                // Also registers a process-wide static callback for the Login code, under a lock
                // on the CallbackManagerImpl companion. It is added only if none exists yet, and
                // it passes no FacebookCallback to onActivityResult.
                val staticCallbackLock = CallbackManagerImpl.Companion
                val loginRequestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()
                val loginActivityCallback = CallbackManagerImpl.Callback { resultCode, data -> loginStarter.onActivityResult(resultCode, data, null) }
                synchronized(staticCallbackLock) {
                    val staticCallbacks = CallbackManagerImpl.staticCallbacks
                    if (!staticCallbacks.containsKey(loginRequestCode)) {
                        staticCallbacks.put(loginRequestCode, loginActivityCallback)
                    }
                }
                // Explicit intent to FacebookActivity, with the action taken from the request's
                // login behavior and the parcelled request under the shown extra key.
                val intent = Intent()
                intent.setClass(FacebookSdk.getApplicationContext(), FacebookActivity::class.java)
                intent.setAction(request.loginBehavior.toString())
                val requestBundle = Bundle()
                requestBundle.putParcelable("request", request)
                intent.putExtra("com.facebook.LoginFragment:Request", requestBundle)
                // The activity is started only if it resolves. A successful start returns at once,
                // and the result arrives later through onActivityResult.
                if (FacebookSdk.getApplicationContext().packageManager.resolveActivity(intent, 0) != null) {
                    try {
                        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode())
                        return
                    } catch (ignored: ActivityNotFoundException) {
                    }
                }
                // Reached when FacebookActivity does not resolve or throws
                // ActivityNotFoundException. The attempt is logged as ERROR and the exception
                // propagates to the caller of login; target is not notified.
                val startFailure = FacebookException("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.")
                LoginManager.logCompleteLogin(activity, LoginClient.Result.Code.ERROR, null, startFailure, false, request)
                throw startFailure
            } else {
                AppLogger.info(PROVIDER_NAME, "sign in failed: invalid activity")
                target?.onLoginResult("facebook", false, null, "invalid activity")
                EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "登录失败", EventLevel.ERROR, "SDK初始化故障")
            }
        } else {
            // facebook已处于登录状态
            if (TextUtils.isEmpty(verifyUrl)) {
                // An existing token with no verifyUrl succeeds immediately, without loading user
                // info or friends.
                target?.onLoginResult("facebook", true, null, null)
                EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "登录成功",EventLevel.NORMAL, "")
            } else {
                // The token is read again here because it could be null by now. A null token fails
                // instead of starting the check.
                val token = AccessToken.getCurrentAccessToken()
                if (token != null) {
                    Thread { verifyTokenAndNotify(token, target) }.start()
                } else {
                    EventReporter.getInstance().report(PROVIDER_NAME+"_Auth", "登录失败", EventLevel.WARNING, "无效的AccessToken")
                    AppLogger.warn(PROVIDER_NAME, "response success, but invalid access token returned")
                    target?.onLoginResult("facebook", false, null, "invalid access token")
                }
            }
        }
    }

    /**
     * Returns the last stored friends JSON, which is "[]" until a friends load completes.
     */
    override fun getFriendsJson(): String {
        return friendsJson
    }

    /**
     * Clears the current access token, authentication token and profile, turns off the
     * express_login_allowed flag in LoginManager's preferences, then notifies listener.
     * friendsJson is left as it was.
     */
    override fun logout() {
        val loginManager = LoginManager.getInstance()
        AccessTokenManager.getInstance().setCurrentAccessToken(null, true)
        AuthenticationToken.setCurrentAuthenticationToken(null)
        ProfileManager.getInstance().setCurrentProfile(null, true)
        val editor: SharedPreferences.Editor = loginManager.sharedPreferences.edit()
        editor.putBoolean("express_login_allowed", false)
        editor.apply()
        listener?.onLogout("facebook")
    }

    /**
     * With a profile it returns the profile's id, which may itself be null; with no profile it
     * returns "".
     */
    override fun getUserId(): String? {
        val profile = ProfileManager.getInstance().currentProfile
        if (profile != null) {
            return profile.id
        }
        return ""
    }

    /**
     * Builds {"id","name","photo","token"} from the current profile and token. It returns "{}"
     * when profileJson is null, meaning no profile or an empty id, or when an exception is thrown.
     * A profile with no picture gives "photo":"null", because toString is called on a null Uri.
     */
    override fun getUserInfoJson(): String {
        val profileJson = profileJson
        if (profileJson != null) {
            try {
                val obj = JSONObject()
                val profile = ProfileManager.getInstance().currentProfile
                if (profile != null) {
                    obj.put("id", profile.id ?: "")
                    obj.put("name", profile.name ?: "")
                    obj.put("photo", profile.pictureUri.toString())
                    obj.put("token", AccessToken.getCurrentAccessToken()?.token ?: "")
                }
                return obj.toString()
            } catch (ignored: Exception) {
            }
        }
        return "{}"
    }

    /**
     * Every activity result is forwarded, and the manager picks a handler by request code. Nothing
     * is forwarded before init creates callbackManager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLogger.info(PROVIDER_NAME, "received:onActivityResult::requestCode:$requestCode;resultCode:$resultCode")
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun isExpressLoginSupported(): Boolean {
        return false
    }

    /**
     * True for any present, unexpired token. Server verification plays no part in this check.
     */
    override fun isLoggedIn(): Boolean {
        val token = AccessToken.getCurrentAccessToken()
        return ((token != null) && !token.isExpired)
    }

    override fun getAccessToken(): String? {
        val token = AccessToken.getCurrentAccessToken()
        return token?.token
    }

    /**
     * listener and callbackManager are set before autoLogin runs, because autoLogin reports to
     * listener. The config is read as keys "verify-url", "auto_login" (default false) and
     * "permissions".
     */
    override fun init(appId: String, config: JSONObject, testMode: Boolean, listener: AuthListener) {
        this.appId = appId
        this.listener = listener
        callbackManager = CallbackManagerImpl()
        this.verifyUrl = config.optString("verify-url")
        autoLogin = config.optBoolean("auto_login", false)
        try {
            // getJSONArray throws only when "permissions" is missing or not an array, which
            // selects the defaults. An empty array leaves the list empty, since optString never
            // throws.
            val configPermissions = config.getJSONArray("permissions")
            for (i in 0 until configPermissions.length()) {
                permissions.add(configPermissions.optString(i))
            }
            AppLogger.info(PROVIDER_NAME, "setup permissions:" + TextUtils.join(",", permissions))
        } catch (e: Exception) {
            AppLogger.warn(PROVIDER_NAME, "format configured permission err:" + e.message + "; setup default permissions")
            // 配置解析异常，采用默认值
            permissions.add(PERMISSION_EMAIL)
            permissions.add(PERMISSION_PUBLIC_PROFILE)
        }
        // 自动登录
        if(autoLogin){
            // Runs synchronously, so listener may receive a failure before init returns. A
            // successful check arrives later from the worker thread via the main looper.
            autoLogin()
        } else{
            // Without auto login, init only asks the SDK to refresh the stored token and reports
            // nothing to listener.
            refreshAccessToken()
        }
    }
}
