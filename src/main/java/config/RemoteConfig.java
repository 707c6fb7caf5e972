package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The game's settings from remote config, each with the caller's default.
 */
public final class RemoteConfig {
    private static final RemoteConfig INSTANCE = new RemoteConfig();

    private RemoteConfig() {
    }

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The active value of the key, or the default when there is none. */
    public String getString(String key, String defValue) {
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        return rc.getKeysByPrefix(key).contains(key) ? rc.getString(key) : defValue;
    }
}
