/*
 * Tests AlarmScheduler together with its receivers and worker. Scheduling reminders by tag and
 * time arms an AlarmManager alarm for the earliest pending reminder and enqueues unique work under
 * the tag. Tests inspect the saved intent of the next scheduled alarm, deliver broadcasts to
 * AlarmReceiver and BootReceiver, and count posted notifications. Together they show that each due
 * reminder is posted once, whether the alarm or the worker handles it.
 */
package com.norvomex.base.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.time.Duration;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    private final Context ctx = ApplicationProvider.getApplicationContext();
    private final AlarmScheduler scheduler = AlarmScheduler.getInstance();

    @After
    public void reset() {
        // Resetting the delegate after each test keeps one test's WorkManager and its queued work
        // from carrying into the next.
        WorkManagerImpl.setDelegate(null);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(ctx.getSystemService(AlarmManager.class));
    }

    private Intent armedIntent() {
        // Reads the intent saved in the earliest armed alarm's PendingIntent. With no alarm armed,
        // the field access throws.
        return shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
    }

    private int notifications() {
        return shadowOf(ctx.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    private void deliver(Intent intent) {
        ctx.sendBroadcast(intent);
        // Drains the main looper so the receiver's onReceive runs before the test continues.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addingRemindersAfterTheAppStartsArmsTheEarliestAlarmAndEnqueuesTheWorker() throws Exception {
        TestSupport.startProviders();
        Robolectric.buildActivity(AppActivity.class).setup();
        long now = System.currentTimeMillis();
        scheduler.schedule(ctx, "late", now + 120_000);
        // The later reminder is scheduled first, yet the armed alarm must point at the earlier
        // one, 60 000 ms from now.
        scheduler.schedule(ctx, "early", now + 60_000);

        assertEquals(now + 60_000, alarms().peekNextScheduledAlarm().triggerAtTime);
        Intent intent = armedIntent();
        assertEquals("com.norvomex.base.notification.ALARM_TRIGGER", intent.getAction());
        assertEquals("early", intent.getStringExtra("extra_task_tag"));
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());

        List<WorkInfo> work = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("early").get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void dueAlarmPostsOneNotificationAndArmsTheNextReminder() throws Exception {
        TestSupport.synchronousWorkManager();
        long now = System.currentTimeMillis();
        scheduler.schedule(ctx, "first", now + 300);
        scheduler.schedule(ctx, "second", now + 3_600_000);
        // A real 400 ms sleep makes the 300 ms reminder due by wall clock before its alarm is
        // delivered by hand.
        Thread.sleep(400);

        deliver(armedIntent());
        TestSupport.await(() -> notifications() == 1);
        // After posting, the scheduler re-arms for the next pending reminder, the one 3 600 000 ms
        // (an hour) away.
        TestSupport.await(() -> "second".equals(armedIntent().getStringExtra("extra_task_tag")));

        scheduler.schedule(ctx, "third", System.currentTimeMillis());
        // A due reminder exists, but a broadcast with another action posts nothing, so the count
        // stays at 1.
        deliver(new Intent("other.ACTION").setClass(ctx, AlarmReceiver.class));
        Thread.sleep(200);
        assertEquals(1, notifications());
    }

    @Test
    public void bootReArmsThePendingAlarmAndPackageReplacedReschedules() throws Exception {
        TestSupport.synchronousWorkManager();
        long now = System.currentTimeMillis();
        scheduler.schedule(ctx, "boot", now + 3_600_000);
        AlarmManager am = ctx.getSystemService(AlarmManager.class);
        // Cancelling the armed alarm by hand leaves nothing scheduled, so only the boot broadcast
        // can bring it back.
        am.cancel(alarms().peekNextScheduledAlarm().operation);
        assertNull(alarms().peekNextScheduledAlarm());

        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(ctx, BootReceiver.class));
        TestSupport.await(() -> alarms().peekNextScheduledAlarm() != null);
        assertEquals("boot", armedIntent().getStringExtra("extra_task_tag"));

        scheduler.schedule(ctx, "due", System.currentTimeMillis() + 300);
        Thread.sleep(400);
        // The package-replaced broadcast handles the reminder that has become due and posts its
        // notification.
        deliver(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setClass(ctx, BootReceiver.class));
        TestSupport.await(() -> notifications() == 1);
    }

    @Test
    public void workerShowsTheDueReminderAndTheLaterAlarmShowsNothingMore() throws Exception {
        TestSupport.synchronousWorkManager();
        scheduler.schedule(ctx, "worker", System.currentTimeMillis() + 300);
        Intent alarm = armedIntent();
        Thread.sleep(400);
        // Idles the main looper 61 seconds ahead so the delayed work for the due reminder can run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.await(() -> notifications() == 1);
        List<WorkInfo> work = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("worker").get();
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());

        // The alarm armed before the worker ran is delivered afterwards and must not post a second
        // notification.
        deliver(alarm);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, notifications());
    }
}
