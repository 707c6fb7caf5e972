/*
 * Re-exports the game module's R ids as constants grouped by resource kind. Classes in packages
 * such as core and com.norvomex.base can then reach layouts, views, strings and the notification
 * icon without importing com.norvomex.game.R themselves.
 */
package core;

import com.norvomex.game.R;

/**
 * The app's resource ids, for the code outside the app's package.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class LayoutIds {
        public static final int activityTest = R.layout.activity_test;
        public static final int activityWebView = R.layout.activity_web_view;
    }

    public static final class ViewIds {
        public static final int tabLayout = R.id.tab_layout;
        public static final int viewPager = R.id.view_pager;
        public static final int webView = R.id.web_view;
        public static final int progressBar = R.id.progress_bar;
    }

    /**
     * Text ids read through Context.getString by NotificationHelper, FunctionTestFragment and
     * AppActivity.
     */
    public static final class StringIds {
        public static final int reminderTitle = R.string.reminder_title;
        public static final int reminderText = R.string.reminder_text;
        public static final int debugWebUrl = R.string.debug_web_url;
        public static final int facebookAppId = R.string.facebook_app_id;
    }

    public static final class DrawableIds {
        public static final int notificationIcon = R.drawable.ic_notification;
    }
}
