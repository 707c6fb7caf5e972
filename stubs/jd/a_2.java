/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): its crash guard, by its shrunk name. */
package jd;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class a_2 {
    private static final Set<Object> CRASHING = Collections.newSetFromMap(new WeakHashMap<>());

    private a_2() {
    }

    /** Records that the object crashed. */
    public static void a(Object o, Throwable t) {
        CRASHING.add(o);
    }

    /** Whether the object crashed before. */
    public static boolean b(Object o) {
        return CRASHING.contains(o);
    }
}
