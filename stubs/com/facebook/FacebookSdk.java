/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the SDK's global state.
 * FacebookInitProvider initializes it at app start, as the real SDK does.
 */
package com.facebook;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FacebookSdk {
    public static final AtomicBoolean sdkInitialized = new AtomicBoolean(false);
    /** Graph API version and SDK flavor sent with a login request. */
    public static String g = "v17.0";
    public static String h = null;
    private static Context applicationContext;
    private static String applicationId;

    private FacebookSdk() {
    }

    public static void init(Context ctx, String id) {
        applicationContext = ctx.getApplicationContext();
        applicationId = id;
        sdkInitialized.set(id != null && !id.isEmpty());
    }

    public static boolean isInitialized() {
        return sdkInitialized.get();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
