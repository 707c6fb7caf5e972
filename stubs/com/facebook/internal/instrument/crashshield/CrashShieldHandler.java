/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): its crash guard. */
package com.facebook.internal.instrument.crashshield;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class CrashShieldHandler {
    private static final Set<Object> crashingObjects = Collections.newSetFromMap(new WeakHashMap<>());

    private CrashShieldHandler() {
    }

    /** Records that the object crashed. */
    public static void handleThrowable(Throwable t, Object o) {
        crashingObjects.add(o);
    }

    /** Whether the object crashed before. */
    public static boolean isObjectCrashing(Object o) {
        return crashingObjects.contains(o);
    }
}
