package com.norvomex.base.track;

/**
 * Keeps the user attributes that analytics reports with its events; handed in by the caller of
 * AdManager.init.
 */
public interface EventTracker {
    void setAttribute(String key, String value);
}
