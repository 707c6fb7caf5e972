package com.google.android.exoplayer2.util;

/**
 * Shrunk helper: the id of the app's default notification channel.
 */
public final class k_2 {
    public static final String DEFAULT_CHANNEL_ID = "default_channel";

    private k_2() {
    }

    public static String b() {
        return DEFAULT_CHANNEL_ID;
    }
}
