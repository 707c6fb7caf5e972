package com.applovin.shadow.okio;

import android.app.NotificationChannel;

/**
 * Shrunk helper: the settings of the default notification channel.
 */
public final class a_2 {
    private a_2() {
    }

    public static void f(NotificationChannel channel) {
        channel.setDescription("Game notifications");
        channel.enableVibration(true);
    }
}
