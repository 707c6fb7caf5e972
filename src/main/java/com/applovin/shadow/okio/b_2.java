package com.applovin.shadow.okio;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.google.android.exoplayer2.util.k_2;

/**
 * Shrunk helper: builds the app's default notification channel.
 */
public final class b_2 {
    private b_2() {
    }

    public static NotificationChannel a() {
        return new NotificationChannel(k_2.b(), "Default", NotificationManager.IMPORTANCE_DEFAULT);
    }
}
