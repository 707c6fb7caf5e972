/*
 * WorkManager job that reads the task tag only to log it, then reruns AlarmScheduler.reschedule on
 * the worker thread.
 */
package com.norvomex.base.notification;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import core.AppLogger;

/**
 * WorkManager worker that passes a one-time reminder to the alarm scheduler.
 */
public class OneTimeReminderWorker extends Worker {
    private static final String TAG = "OneTimeReminderWorker";

    public OneTimeReminderWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        String tag = getInputData().getString("extra_task_tag");
        AppLogger.i(TAG, "Worker triggered for tag: " + tag);

        // Reports success whenever reschedule returns, so WorkManager is never asked to retry this
        // work.
        AlarmScheduler.getInstance().reschedule(getApplicationContext());
        return Result.success();
    }
}
