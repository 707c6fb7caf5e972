package com.norvomex.base.test.data;

/**
 * How much an event of the debug panel's record matters.
 */
public enum EventLevel {
    NORMAL,
    WARNING,
    ERROR
}
