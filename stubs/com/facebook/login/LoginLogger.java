/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the login logger. */
package com.facebook.login;

import android.os.Bundle;
import android.util.Log;

public final class LoginLogger {
    /** The Facebook app's version, when installed. */
    private final String facebookVersion = null;

    public String getFacebookVersion() {
        return facebookVersion;
    }

    /** Logs a login event. */
    public void logEventImplicitly(String eventName, Bundle parameters) {
        Log.d(LoginManager.TAG, eventName + " " + parameters);
    }

    /** The parameters of a login event. */
    public static Bundle newAuthorizationLoggingBundle(String authLoggerId) {
        Bundle bundle = new Bundle();
        bundle.putString("0_auth_logger_id", authLoggerId);
        bundle.putLong("1_timestamp_ms", System.currentTimeMillis());
        return bundle;
    }
}
