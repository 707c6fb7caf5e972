/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the SDK's global state, by its
 * shrunk name. FacebookInitProvider initializes it at app start, as the real SDK does.
 */
package com.facebook;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public final class c_2 {
    /** Whether the SDK is initialized. */
    public static final AtomicBoolean t = new AtomicBoolean(false);
    /** Graph API version and SDK flavor sent with a login request. */
    public static String g = "v17.0";
    public static String h = null;
    private static Context context;
    private static String appId;

    private c_2() {
    }

    public static void init(Context ctx, String id) {
        context = ctx.getApplicationContext();
        appId = id;
        t.set(id != null && !id.isEmpty());
    }

    /** The application context. */
    public static Context a() {
        return context;
    }

    /** The app id. */
    public static String b() {
        return appId;
    }
}
