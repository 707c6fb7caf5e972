package com.norvomex.base.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import core.AppLogger;

/**
 * Keeps the pending reminders (tag -> time) in SharedPreferences, so they survive a restart, and
 * brings each one at its time through an alarm and a WorkManager worker, whichever comes first.
 */
public final class AlarmScheduler {
    private static final String TAG = "AlarmScheduler";
    static final String ACTION_ALARM = "com.norvomex.base.notification.ALARM_TRIGGER";
    static final String EXTRA_TASK_TAG = "extra_task_tag";
    private static final AlarmScheduler INSTANCE = new AlarmScheduler();

    private AlarmScheduler() {
    }

    public static AlarmScheduler getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences pending(Context context) {
        return context.getSharedPreferences("alarm_scheduler", Context.MODE_PRIVATE);
    }

    /** Adds (or moves) the reminder with this tag to the given wall-clock time. */
    public synchronized void schedule(Context context, String tag, long triggerAtMillis) {
        pending(context).edit().putLong(tag, triggerAtMillis).commit();
        armNextAlarm(context);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(OneTimeReminderWorker.class)
                .setInitialDelay(Math.max(0L, triggerAtMillis - System.currentTimeMillis()), TimeUnit.MILLISECONDS)
                .setInputData(new Data.Builder().putString(EXTRA_TASK_TAG, tag).build())
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(tag, ExistingWorkPolicy.REPLACE, request);
    }

    /** Shows each due reminder once, drops it, and arms the alarm for the next one. */
    public synchronized void reschedule(Context context) {
        long now = System.currentTimeMillis();
        SharedPreferences prefs = pending(context);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if ((Long) entry.getValue() <= now) {
                prefs.edit().remove(entry.getKey()).commit();
                AppLogger.i(TAG, "reminder due: " + entry.getKey());
                NotificationHelper.showNotification(context);
            }
        }
        armNextAlarm(context);
    }

    /** Alarms do not survive a reboot: arms the alarm of the pending reminders again. */
    public synchronized void restoreAlarms(Context context) {
        armNextAlarm(context);
    }

    private void armNextAlarm(Context context) {
        String nextTag = null;
        long nextTime = Long.MAX_VALUE;
        for (Map.Entry<String, ?> entry : pending(context).getAll().entrySet()) {
            if ((Long) entry.getValue() < nextTime) {
                nextTag = entry.getKey();
                nextTime = (Long) entry.getValue();
            }
        }
        if (nextTag == null) {
            return;
        }
        Intent intent = new Intent(ACTION_ALARM).setClass(context, AlarmReceiver.class)
                .putExtra(EXTRA_TASK_TAG, nextTag);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        context.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, nextTime, pi);
    }
}
