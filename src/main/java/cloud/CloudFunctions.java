/*
 * Declares setup calls and a named cloud-function call with JSON args that answers through
 * separate success and failure callbacks. It also declares typed remote-config getters after
 * initRemoteConfig, whose callback reports whether values were fetched; each nested callback
 * interface has a single method.
 */
package cloud;

import org.json.JSONObject;

/**
 * Firebase setup, cloud functions and remote config, as the game calls them.
 */
public interface CloudFunctions {
    void init();

    void setupFirebaseDataAnalytics();

    void callFunction(String function, JSONObject args, CloudSuccessCallback successCb,
                      CloudFailureCallback failureCb);

    void initRemoteConfig(boolean autoFetch, RemoteConfigCallback cb);

    double getDouble(String key);

    long getLong(String key);

    String getString(String key);

    boolean getBoolean(String key);

    void refresh(String key);

    interface CloudSuccessCallback {
        void onSuccess(String json);
    }

    interface CloudFailureCallback {
        void onFailure(String message);
    }

    interface RemoteConfigCallback {
        void onRemoteConfigReady(boolean fetched);
    }
}
