/*
 * Implements the cloud service contract on Firebase. init starts the Firebase app holder and
 * creates the default notification channel. callFunction runs a named HTTPS callable function and
 * reports its result as a JSON string through the given callbacks. The remote-config getters
 * delegate to an FbRemoteConfig created on the first initRemoteConfig call. Until then every
 * getter returns a fixed default (0, 0, empty string or false), and refresh does nothing.
 */
package com.norvomex.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableReference;
import com.google.firebase.functions.HttpsCallableResult;
import com.norvomex.base.notification.NotificationHelper;

import org.json.JSONObject;

import cloud.CloudFunctions;
import core.AppContext;
import core.AppLogger;
import core.CloudService;

public class FirebaseImpl implements CloudFunctions, CloudService {

    /**
     * Stays null until initRemoteConfig runs; every getter checks it before delegating.
     */
    private FbRemoteConfig remoteConfig;

    @Override
    public void init() {
        FirebaseAppHolder.init();
        createDefaultPushChannel();
        reserved();
    }

    private void createDefaultPushChannel() {

        try {
            // Notification channels exist only from API 26, so on older versions this block is
            // skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(NotificationHelper.DEFAULT_CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Game notifications");
                channel.enableVibration(true);

                NotificationManager nm = AppContext.get().getSystemService(NotificationManager.class);
                // Creating a channel whose id already exists does not add a second one or reset
                // its importance, so init can run more than once.
                nm.createNotificationChannel(channel);
                AppLogger.d("firebase", "default push channel created");
            }
        } catch (Exception e) {
            // A failure here is only logged; init still goes on to call reserved.
            AppLogger.e("firebase", "create default push channel failed:" + e.getMessage());
        }
    }

    private void reserved() {

    }

    @Override
    public void setupFirebaseDataAnalytics() {

        AppLogger.d("firebase", "setupFirebaseDataAnalytics moved to background init task.");
    }

    @Override
    public void callFunction(String function, JSONObject args, CloudSuccessCallback successCb,
                             CloudFailureCallback failureCb) {
        String defaultRegion = "us-central1";
        HttpsCallableReference func;
        // The region or custom domain is read from remote config key cf.location, with us-central1
        // passed as the fallback.
        String regionOrCustomDomain =
                config.RemoteConfig.getInstance().getString("cf.location", defaultRegion);

        // Neither callback is null-checked on any path, so callers must pass both. Each early
        // return calls failureCb once and never calls successCb.
        if (regionOrCustomDomain == null) {
            AppLogger.e("FirebaseCloudFunction", "invalid regionOrCustomDomain");

            failureCb.onFailure("invalid region or custom domain");
            return;
        }

        // A call made before FirebaseAppHolder is ready fails at once, with the same message as an
        // invalid region.
        if (!FirebaseAppHolder.isReady()) {
            AppLogger.e("FirebaseCloudFunction", "invalid regionOrCustomDomain");
            failureCb.onFailure("invalid region or custom domain");
            return;
        }

        // FirebaseFunctions.getInstance accepts either a region name or a custom domain URL.
        func = FirebaseFunctions.getInstance(regionOrCustomDomain).getHttpsCallable(function);

        // Without an executor argument, the Task listener runs on the main thread once the call
        // completes.
        func.call(args)
                .addOnCompleteListener(task -> processCloudFunctionResult(function, successCb, failureCb, task));
    }

    /**
     * On success the returned data is serialized with fastjson, so for example a map {ok=true}
     * becomes {"ok":true} and goes to successCb. A serialization error, or an exception thrown by
     * successCb itself, is caught and reported to failureCb as invalid response.
     */
    private static void processCloudFunctionResult(String function, CloudSuccessCallback successCb,
                                                   CloudFailureCallback failureCb, Task<HttpsCallableResult> task) {
        if (task.isSuccessful()) {
            try {
                HttpsCallableResult result = task.getResult();
                Object data = result.getData();
                AppLogger.i("FirebaseCloudFunction", function + " got response:" + data);
                String json = JSON.toJSONString(data);
                AppLogger.e("FirebaseCloudFunction", function + " success with response:" + json);
                successCb.onSuccess(json);
            } catch (Exception e) {
                AppLogger.e("FirebaseCloudFunction", function + " failed:invalid response");
                failureCb.onFailure("invalid response");
            }

            return;
        }

        String msg;
        // A failed task without an exception is reported with the plain message fail.
        if (task.getException() != null) {
            msg = task.getException().getMessage();
        } else {
            msg = "fail";
        }

        AppLogger.e("FirebaseCloudFunction", function + " failed:" + msg);
        failureCb.onFailure(msg);
    }

    @Override
    public void initRemoteConfig(boolean autoFetch, RemoteConfigCallback cb) {
        // Remote config is created lazily on first use
        if (remoteConfig == null) {
            // Created only on the first call. Later calls reuse the same instance and run init
            // again with the new arguments.
            remoteConfig = new FbRemoteConfig();
        }

        if (remoteConfig != null) {
            remoteConfig.init(autoFetch, cb);
        }
    }

    @Override
    public double getDouble(String key) {

        if (remoteConfig != null) {
            return remoteConfig.getDouble(key);
        }

        return 0d;
    }

    @Override
    public long getLong(String key) {

        if (remoteConfig != null) {
            return remoteConfig.getLong(key);
        }
        return 0;
    }

    @Override
    public String getString(String key) {

        if (remoteConfig != null) {
            String s = remoteConfig.getString(key);
            // A null value is turned into an empty string, so this getter never returns null on
            // either path.
            if (s == null) {
                s = "";
            }

            return s;
        }
        return "";
    }

    @Override
    public boolean getBoolean(String key) {
        if (remoteConfig != null) {
            return remoteConfig.getBoolean(key);
        }
        return false;
    }

    @Override
    public void refresh(String key) {
        // Before initRemoteConfig this call has no effect.
        if (remoteConfig != null) {
            remoteConfig.refresh(key);
        }
    }
}
