/* Stand-in for Pangle (an ad service, not rebuilt): which collection keys are enabled (the record a run reads and sets). */
package com.bytedance.sdk.openadsdk.mediation.adr.qs.qsp;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class qs {
    public static final Set<String> ENABLED = new CopyOnWriteArraySet<>();

    private qs() {
    }

    public static boolean qs(String key) {
        return ENABLED.contains(key);
    }
}
