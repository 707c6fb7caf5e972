/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the login logger, by its shrunk name. */
package com.facebook.login;

import android.os.Bundle;
import android.util.Log;

public final class r_2 {
    /** The Facebook app's version, when installed. */
    public final String c = null;

    /** Logs a login event. */
    public void a(Bundle params, String eventName) {
        Log.d(u_2.d, eventName + " " + params);
    }

    public static final class a_2 {
        private a_2() {
        }

        /** The parameters of a login event. */
        public static Bundle a(String authId) {
            Bundle bundle = new Bundle();
            bundle.putString("0_auth_logger_id", authId);
            bundle.putLong("1_timestamp_ms", System.currentTimeMillis());
            return bundle;
        }
    }
}
