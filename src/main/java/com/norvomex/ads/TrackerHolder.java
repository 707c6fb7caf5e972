package com.norvomex.ads;

import com.norvomex.base.track.EventTracker;

/**
 * The event tracker that the ad manager was given, for the ad code that reports attributes.
 */
public final class TrackerHolder {
    private static final TrackerHolder INSTANCE = new TrackerHolder();
    private volatile EventTracker tracker;

    private TrackerHolder() {
    }

    public static TrackerHolder getInstance() {
        return INSTANCE;
    }

    public void setTracker(EventTracker tracker) {
        this.tracker = tracker;
    }

    public EventTracker getTracker() {
        return tracker;
    }
}
