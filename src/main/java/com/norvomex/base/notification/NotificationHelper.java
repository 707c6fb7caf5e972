package com.norvomex.base.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.util.k_2;

import core.AppResources;

/**
 * Posts the app's reminder notification on the default channel; tapping it opens the app.
 */
public final class NotificationHelper {
    static final int REMINDER_NOTIFICATION_ID = 1001;

    private NotificationHelper() {
    }

    public static void showNotification(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pi = PendingIntent.getActivity(context, REMINDER_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, k_2.b())
                .setSmallIcon(AppResources.DrawableIds.notificationIcon)
                .setContentTitle(context.getString(AppResources.StringIds.reminderTitle))
                .setContentText(context.getString(AppResources.StringIds.reminderText))
                .setContentIntent(pi)
                .setAutoCancel(true);
        context.getSystemService(NotificationManager.class).notify(REMINDER_NOTIFICATION_ID, builder.build());
    }
}
