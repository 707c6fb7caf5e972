/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): its checks, by their shrunk name. */
package com.facebook.internal;

import com.facebook.c_2;

import nc.m_2;

public final class k0_2 {
    private k0_2() {
    }

    /** Fails unless the SDK is initialized. */
    public static void f() {
        if (!c_2.t.get()) {
            throw new m_2("The SDK has not been initialized.");
        }
    }
}
