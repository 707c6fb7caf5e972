package com.applovin.impl;

import com.google.firebase.auth.FirebaseUser;

/**
 * Shrunk helper: appends the user's uid to a log text.
 */
public final class d9_2 {
    private d9_2() {
    }

    public static String e(FirebaseUser user, StringBuilder sb) {
        return sb.append(user.getUid()).toString();
    }
}
