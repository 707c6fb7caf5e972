package com.norvomex.ads;

import android.os.Build;

/**
 * The device's system on chip, as the platform reports it.
 */
public final class SocInfo {
    private SocInfo() {
    }

    public static String getRaw() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Build.SOC_MANUFACTURER + " " + Build.SOC_MODEL;
        }
        return Build.HARDWARE;
    }
}
