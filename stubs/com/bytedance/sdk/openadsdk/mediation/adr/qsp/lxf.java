/* Stand-in for Pangle (an ad service, not rebuilt): the collector: records each payload it is given, by key. */
package com.bytedance.sdk.openadsdk.mediation.adr.qsp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class lxf {
    public static final List<String[]> RECEIVED = new CopyOnWriteArrayList<>();

    private lxf() {
    }

    public static void qs(String key, String payload) {
        RECEIVED.add(new String[]{key, payload});
    }
}
