package com.norvomex.ads;

/**
 * Debug mode of the ads: verbose logs of the router's loads and shows.
 */
public final class AdDebugTools {
    private static volatile boolean enabled;

    private AdDebugTools() {
    }

    public static void enable() {
        enabled = true;
    }

    static boolean isEnabled() {
        return enabled;
    }
}
