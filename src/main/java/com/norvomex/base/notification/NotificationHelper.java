package com.norvomex.base.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import core.AppResources;

/**
 * Posts the app's notifications on the default channel; tapping one opens the app.
 */
public final class NotificationHelper {
    public static final String DEFAULT_CHANNEL_ID = "default_channel";
    static final int REMINDER_NOTIFICATION_ID = 1001;

    private NotificationHelper() {
    }

    /** The reminder notification, with its title and text from the string resources. */
    public static void showNotification(Context context) {
        post(context, REMINDER_NOTIFICATION_ID, context.getString(AppResources.StringIds.reminderTitle),
                context.getString(AppResources.StringIds.reminderText), new Bundle());
    }

    /** Posts a notification whose tap opens the app with the given extras. */
    public static void post(Context context, int id, String title, String text, Bundle extras) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .putExtras(extras);
        PendingIntent pi = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
                .setSmallIcon(AppResources.DrawableIds.notificationIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true);
        context.getSystemService(NotificationManager.class).notify(id, builder.build());
    }
}
