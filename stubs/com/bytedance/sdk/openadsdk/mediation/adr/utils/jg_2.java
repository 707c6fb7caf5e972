/* Stand-in for Pangle (an ad service, not rebuilt): a hook of its utilities, by its shrunk name: counts its calls. */
package com.bytedance.sdk.openadsdk.mediation.adr.utils;

import java.util.concurrent.atomic.AtomicInteger;

public final class jg_2 {
    public static final AtomicInteger CALLS = new AtomicInteger();

    private jg_2() {
    }

    public static void qsp() {
        CALLS.incrementAndGet();
    }
}
