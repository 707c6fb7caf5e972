/*
 * Owns one instance of each platform service and starts them in onCreate in a fixed order: context
 * and storage first, then Firebase, Firestore and Firebase auth. Facebook login, whose settings
 * come from remote config, and the ad manager start only once remote config reports back. The
 * lifecycle callbacks then forward resume, pause, destroy and activity results to the ad manager
 * and Facebook auth. onStart and onStop mark this activity as the current one in AppEventBus.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvomex.ads.AdManagerImpl;
import com.norvomex.base.test.EventReporter;
import com.norvomex.base.test.data.EventLevel;
import com.norvomex.base.track.EventTracker;
import com.norvomex.facebook.FacebookAuth;
import com.norvomex.firebase.FBAuth;
import com.norvomex.firebase.FirebaseImpl;
import com.norvomex.firebase.FirestoreImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import adapi.AdEventLogger;
import auth.AuthListener;
import config.RemoteConfig;
import core.AppContext;
import core.AppEventBus;
import core.AppLogger;
import core.AppResources;
import options.AdOptions;
import storage.LocalStorage;

/**
 * The game's activity: creates the platform services, initializes them and hands them the
 * activity's events. The cocos2d-x engine that runs the game in it is not part of this program.
 */
public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";
    final FirebaseImpl firebase = new FirebaseImpl();
    final FirestoreImpl firestore = new FirestoreImpl();
    final FBAuth firebaseAuth = new FBAuth();
    final FacebookAuth facebookAuth = new FacebookAuth();
    final AdManagerImpl adManager = new AdManagerImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LocalStorage on the next line looks up its preferences through AppContext.get, which is
        // null until this call.
        AppContext.init(this);
        VibratorHelper.init(this);
        // Stores the first launch time only once; later launches find the key and leave the stored
        // value alone.
        if (!LocalStorage.shared.contains("_sdk_first_time_")) {
            LocalStorage.shared.putLong("_sdk_first_time_", System.currentTimeMillis());
        }
        firebase.init();
        firestore.initialize(new JSONObject(), true);
        // Passed as a method reference, not a value, so the Facebook token is read only when
        // Firebase auth calls it, not here.
        firebaseAuth.init(new JSONObject(), true, null, facebookAuth::getAccessToken, null);
        // Facebook and ads are set up inside this callback, so they start only after remote config
        // has reported, and jsonConfig sees whatever values it activated.
        firebase.initRemoteConfig(true, fetched -> {
            facebookAuth.init(getString(AppResources.StringIds.facebookAppId),
                    jsonConfig("facebook"), false, new AuthListener() {
                        @Override
                        public void onLoginResult(String platform, boolean success, String channel, String message) {
                            AppLogger.info(TAG, platform + " login " + success + " " + message);
                        }

                        @Override
                        public void onLogout(String platform) {
                            AppLogger.info(TAG, platform + " logout");
                        }
                    });
            // The tracker keeps attributes in LocalStorage, and the logger copies each ad event
            // into the debug panel's record.
            adManager.init(this, new StoredAttributes(), new AdOptions(), new RecordingAdEventLogger(), false);
        });
    }

    /**
     * Parses a remote config value as JSON: a missing key yields "{}" and malformed text yields an
     * empty object, so callers never get null.
     */
    private static JSONObject jsonConfig(String key) {
        try {
            return new JSONObject(RemoteConfig.getInstance().getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppEventBus.getInstance().setSubscriber(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the current activity once it leaves the screen, so AppEventBus stops handing it
        // out while it is stopped.
        AppEventBus.getInstance().setSubscriber(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookAuth.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adManager.onPause();
    }

    @Override
    protected void onDestroy() {
        // The ad manager is torn down before the superclass call, while the activity is still
        // alive.
        adManager.onDestroy();
        super.onDestroy();
    }

    /** The ad manager's event log: each event goes to the log and the debug panel's record. */
    static final class RecordingAdEventLogger implements AdEventLogger {
        @Override
        public void logEvent(String name, String category, String source, Map<String, Object> params, boolean now) {
            AppLogger.info(TAG, name + " " + params);
            // The params map becomes the detail text through String.valueOf, so a null map shows
            // as "null".
            EventReporter.getInstance().report("Ads", name, EventLevel.NORMAL, String.valueOf(params));
        }

        @Override
        public void onInited() {
            EventReporter.getInstance().report("Ads", "ads ready", EventLevel.NORMAL, "");
        }
    }

    /** The tracker's user attributes, kept in LocalStorage. */
    static final class StoredAttributes implements EventTracker {
        @Override
        public void setAttribute(String key, String value) {
            // Prefixed with "attr_" so attributes do not collide with other LocalStorage keys such
            // as "_sdk_first_time_".
            LocalStorage.shared.putString("attr_" + key, value);
        }
    }
}
