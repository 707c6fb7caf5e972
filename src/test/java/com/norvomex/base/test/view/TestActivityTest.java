/*
 * Tests the in-app TestActivity. Events reported through EventReporter before launch appear on the
 * first tab in report order, and only the ERROR-level one appears on the second. The third tab
 * holds three buttons that vibrate, open WebViewActivity and post a notification. While started,
 * the activity is AppEventBus's current activity, and stopping it clears that.
 */
package com.norvomex.base.test.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.norvomex.base.activities.WebViewActivity;
import com.norvomex.base.test.EventReporter;
import com.norvomex.base.test.data.EventLevel;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import core.AppEventBus;
import core.AppResources;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    private static String pageText(TestActivity activity, int page) {
        // Switches pages without smooth scrolling and drains the looper so the page fragment
        // exists. It then reads the text of the fragment view's first child, which must be a
        // TextView.
        ViewPager2 pager = activity.findViewById(AppResources.ViewIds.viewPager);
        pager.setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        // The pager's fragment adapter tags each page fragment "f" plus its item id, here the
        // position, so page 0 is "f0".
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("f" + page);
        return ((TextView) ((android.view.ViewGroup) fragment.getView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void tabsShowTheFlowAndTheKeyEvents() {
        // Random suffixes keep these events apart from anything reported earlier to the shared
        // reporter.
        String normal = "normal-" + UUID.randomUUID();
        String error = "error-" + UUID.randomUUID();
        EventReporter.getInstance().report("Test", normal, EventLevel.NORMAL, "");
        EventReporter.getInstance().report("Test", error, EventLevel.ERROR, "boom");

        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(AppResources.ViewIds.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("流程信息", tabs.getTabAt(0).getText().toString());
        assertEquals("关键事件检测", tabs.getTabAt(1).getText().toString());
        assertEquals("功能测试", tabs.getTabAt(2).getText().toString());
        assertSame(activity, AppEventBus.getInstance().getCurrentActivity());

        String flow = pageText(activity, 0);
        // The normal event must be present and must come before the error, matching report order.
        assertTrue(flow.indexOf(normal) >= 0 && flow.indexOf(normal) < flow.indexOf(error));
        String keyEvents = pageText(activity, 1);
        assertTrue(keyEvents.contains(error));
        // The key-events page lists the error and must not list the normal event.
        assertFalse(keyEvents.contains(normal));

        controller.stop();
        assertNull(AppEventBus.getInstance().getCurrentActivity());
    }

    @Test
    public void functionPageTriggersVibrationWebViewAndReminder() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(AppResources.ViewIds.viewPager);
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        android.view.ViewGroup buttons = (android.view.ViewGroup) activity.getSupportFragmentManager()
                .findFragmentByTag("f2").getView();
        // The direct children in order are the vibrate, web page and reminder buttons.
        assertEquals(3, buttons.getChildCount());

        buttons.getChildAt(0).performClick();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        buttons.getChildAt(1).performClick();
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        buttons.getChildAt(2).performClick();
        // The reminder button posts exactly one notification right away.
        assertEquals(1, shadowOf(activity.getSystemService(NotificationManager.class)).size());
    }
}
