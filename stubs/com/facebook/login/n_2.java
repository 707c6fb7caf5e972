/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the login configuration. */
package com.facebook.login;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public final class n_2 {
    /** Permissions, nonce and PKCE code verifier. */
    public final Collection<String> a;
    public final String b;
    public final String c;

    public n_2(Collection<String> permissions) {
        this.a = new ArrayList<>(permissions);
        this.b = UUID.randomUUID().toString();
        this.c = UUID.randomUUID().toString() + UUID.randomUUID();
    }
}
