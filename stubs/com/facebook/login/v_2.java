/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a login result. */
package com.facebook.login;

import java.util.Set;

public final class v_2 {
    /** The granted permissions. */
    public final Set<String> c;

    v_2(Set<String> granted) {
        this.c = granted;
    }
}
