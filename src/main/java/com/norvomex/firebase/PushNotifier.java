package com.norvomex.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.util.k_2;

import java.util.Map;

import core.AppResources;

/**
 * Posts a push message as a local notification on the default channel; tapping it opens the app
 * with the message's payload as extras.
 */
public final class PushNotifier {
    private PushNotifier() {
    }

    public static void show(Context context, String title, String content, Map<String, String> payload) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (payload != null) {
            for (Map.Entry<String, String> entry : payload.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        int id = (int) System.currentTimeMillis();
        PendingIntent pi = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, k_2.b())
                .setSmallIcon(AppResources.DrawableIds.notificationIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pi)
                .setAutoCancel(true);
        context.getSystemService(NotificationManager.class).notify(id, builder.build());
    }
}
