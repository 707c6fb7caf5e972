/*
 * Wraps the FirebaseRemoteConfig singleton. init optionally fetches and activates values and
 * reports the outcome to a callback, and the typed getters read whatever values are active at call
 * time.
 */
package com.norvomex.firebase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import cloud.CloudFunctions;
import core.AppLogger;

/**
 * FirebaseImpl's remote config: the active values of Firebase Remote Config.
 */
public class FbRemoteConfig {
    private static final String TAG = "RemoteConfig";

    public void init(boolean autoFetch, CloudFunctions.RemoteConfigCallback cb) {
        // Without auto-fetch nothing is requested and the callback hears false at once.
        if (!autoFetch) {
            if (cb != null) {
                cb.onRemoteConfigReady(false);
            }
            return;
        }
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task -> {
            // True only when the task succeeded and fetchAndActivate reported newly activated
            // values; a successful fetch with nothing new still counts as false.
            boolean fetched = task.isSuccessful() && Boolean.TRUE.equals(task.getResult());
            AppLogger.i(TAG, "remote config fetched:" + fetched);
            if (cb != null) {
                cb.onRemoteConfigReady(fetched);
            }
        });
    }

    public double getDouble(String key) {
        return FirebaseRemoteConfig.getInstance().getDouble(key);
    }

    public long getLong(String key) {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    public String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    public boolean getBoolean(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    /** Fetches the values again and activates them. */
    public void refresh(String key) {
        // The key only goes to the log; the fetch covers all values and its outcome is not
        // observed.
        AppLogger.i(TAG, "refresh for " + key);
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
    }
}
