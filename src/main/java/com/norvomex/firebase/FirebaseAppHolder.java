package com.norvomex.firebase;

import com.google.firebase.FirebaseApp;

import core.AppContext;
import core.AppLogger;

/**
 * Brings up the default FirebaseApp from the app's own settings (its google_app_id,
 * google_api_key and project_id strings), once.
 */
public final class FirebaseAppHolder {
    private FirebaseAppHolder() {
    }

    public static synchronized void init() {
        if (isReady()) {
            return;
        }
        if (FirebaseApp.initializeApp(AppContext.get()) == null) {
            AppLogger.e("firebase", "FirebaseApp not initialized: no settings in resources");
        }
    }

    public static boolean isReady() {
        return AppContext.get() != null && !FirebaseApp.getApps(AppContext.get()).isEmpty();
    }
}
