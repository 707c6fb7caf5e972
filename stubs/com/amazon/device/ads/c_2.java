/* Stand-in for Amazon APS (an ad service, not rebuilt): its registration, by its shrunk name. */
package com.amazon.device.ads;

import android.content.Context;

public final class c_2 {
    static volatile String appId;

    private c_2() {
    }

    /** Registers the app id. */
    public static void c(Context context, String id) {
        appId = id;
    }
}
