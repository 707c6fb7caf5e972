/*
 * Collects the platform's events in an in-memory list, in the order report is called, for the
 * debug panel's pages to read back. Both methods lock on the single instance, and getEvents hands
 * out a copy, so a page can walk its snapshot while other threads keep reporting.
 */
package com.norvomex.base.test;

import com.norvomex.base.test.data.EventLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the flow of the platform's events, in order, for the debug panel.
 */
public final class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();
    private final List<Event> events = new ArrayList<>();

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void report(String tag, String message, EventLevel level, String detail) {
        events.add(new Event(tag, message, level, detail));
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public static final class Event {
        public final String tag;
        public final String message;
        public final EventLevel level;
        public final String detail;

        Event(String tag, String message, EventLevel level, String detail) {
            this.tag = tag;
            this.message = message;
            this.level = level;
            this.detail = detail;
        }

        @Override
        public String toString() {
            // Renders as "[WARNING] Ads: ads ready (x)"; a null or empty detail drops the
            // bracketed part entirely.
            return "[" + level + "] " + tag + ": " + message + (detail == null || detail.isEmpty() ? "" : " (" + detail + ")");
        }
    }
}
