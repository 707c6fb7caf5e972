package core;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Knows the activity in front: the one that subscribed last and has not left.
 */
public final class AppEventBus {
    private static final AppEventBus INSTANCE = new AppEventBus();
    private WeakReference<Activity> subscriber = new WeakReference<>(null);

    private AppEventBus() {
    }

    public static AppEventBus getInstance() {
        return INSTANCE;
    }

    /** Makes the activity the current one; null clears it. */
    public void setSubscriber(Activity activity) {
        subscriber = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return subscriber.get();
    }
}
