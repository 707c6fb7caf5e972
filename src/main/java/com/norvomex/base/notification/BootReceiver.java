/*
 * Reacts to device boot, quick-boot power-on and replacement of this app by rescheduling alarms on
 * a single background thread. After either boot action it also restores alarms; after a package
 * replacement it only reschedules. goAsync hands the pending broadcast to runBootWork, which
 * finishes it when the work ends.
 */
package com.norvomex.base.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.AppLogger;

/**
 * Receiver for boot and package-replaced broadcasts; passes the work to the alarm scheduler.
 */
public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "BootReceiver";
    private static final java.util.concurrent.ExecutorService executor =
            java.util.concurrent.Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        String action = intent.getAction();
        // Exactly three actions are accepted; any other action returns without starting work.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
                || "android.intent.action.QUICKBOOT_POWERON".equals(action)) {
            AppLogger.i(TAG, "boot or package replaced received: " + action);
            Context appContext = context.getApplicationContext();
            PendingResult pr = goAsync();
            executor.execute(() -> runBootWork(appContext, action, pr));
        }
    }

    private static void runBootWork(Context context, String action, PendingResult pr) {
        try {
            AlarmScheduler.getInstance().reschedule(context);
            // MY_PACKAGE_REPLACED gets the reschedule alone.
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                    || "android.intent.action.QUICKBOOT_POWERON".equals(action)) {
                AlarmScheduler.getInstance().restoreAlarms(context);
            }
        } catch (Throwable t) {
            AppLogger.e(TAG, "BootReceiver err: " + t.getMessage());
        } finally {
            if (pr != null) pr.finish();
        }
    }
}
