/* Stand-in for Amazon APS (an ad service, not rebuilt): its registration. */
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    static volatile String appId;

    private AdRegistration() {
    }

    /** Registers the app id. */
    public static void getInstance(String appKey, Context context) {
        appId = appKey;
    }
}
