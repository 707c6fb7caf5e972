/*
 * Takes the alarm-trigger broadcast and runs AlarmScheduler.reschedule on a background thread.
 * goAsync keeps the broadcast open until that work ends.
 */
package com.norvomex.base.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.AppLogger;

/**
 * Handles alarm intents and passes the work to the alarm scheduler on a background thread.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";
    /** 单线程池，确保多次广播串行执行 */
    private static final java.util.concurrent.ExecutorService executor =
            java.util.concurrent.Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // Only this exact action gets through; any other intent is dropped without logging.
        if (!"com.norvomex.base.notification.ALARM_TRIGGER".equals(intent.getAction())) {
            return;
        }

        final String taskTag = intent.getStringExtra("extra_task_tag");
        AppLogger.i(TAG, "alarm received for tag: " + taskTag);

        final Context appContext = context.getApplicationContext();
        // The pending result must be finished; runAlarmWork does this in its finally block, so a
        // throwing reschedule still closes the broadcast.
        final PendingResult pendingResult = goAsync();
        executor.execute(() -> runAlarmWork(appContext, pendingResult));
    }

    private static void runAlarmWork(Context context, PendingResult pr) {
        try {
            AlarmScheduler.getInstance().reschedule(context);
        } catch (Throwable t) {
            AppLogger.e(TAG, "onReceive execute err: " + t.getMessage());
        } finally {
            if (pr != null) pr.finish();
        }
    }
}
