/*
 * A process-wide singleton. attachTracker stores the tracker, and AdRouter calls onShown after
 * each successful show. Each such call overwrites the two attributes, so they describe only the
 * latest show.
 */
package com.norvomex.ads;

import com.norvomex.base.track.EventTracker;

import adapi.AdType;

/**
 * Reports each finished ad show (its type and value) as tracker attributes.
 */
public final class AdEventReporter {
    private static final AdEventReporter INSTANCE = new AdEventReporter();
    private volatile EventTracker tracker;

    private AdEventReporter() {
    }

    public static AdEventReporter get() {
        return INSTANCE;
    }

    public void attachTracker(EventTracker tracker) {
        this.tracker = tracker;
    }

    void onShown(AdType type, double value) {
        // Read once so the null check and both writes use the same tracker.
        EventTracker t = tracker;
        if (t != null) {
            t.setAttribute("last_ad_type", type.name().toLowerCase());
            t.setAttribute("last_ad_value", String.valueOf(value));
        }
    }
}
