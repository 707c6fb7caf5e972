package com.norvomex.firebase;

import android.content.Context;
import android.os.Bundle;

import com.norvomex.base.notification.NotificationHelper;

import java.util.Map;

/**
 * Posts a push message as a local notification on the default channel; tapping it opens the app
 * with the message's payload as extras.
 */
public final class PushNotifier {
    private PushNotifier() {
    }

    public static void show(Context context, String title, String content, Map<String, String> payload) {
        Bundle extras = new Bundle();
        if (payload != null) {
            for (Map.Entry<String, String> entry : payload.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
        }
        NotificationHelper.post(context, (int) System.currentTimeMillis(), title, content, extras);
    }
}
