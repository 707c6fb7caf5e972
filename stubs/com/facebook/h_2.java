/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the profile manager, by its shrunk name. */
package com.facebook;

public final class h_2 {
    public static final Companion d = new Companion();
    private static final h_2 INSTANCE = new h_2();
    /** The current profile, or null. */
    public Profile c;

    /** Makes the profile the current one (null clears it). */
    public void a(Profile profile, boolean save) {
        c = profile;
    }

    public static final class Companion {
        public h_2 a() {
            return INSTANCE;
        }
    }
}
