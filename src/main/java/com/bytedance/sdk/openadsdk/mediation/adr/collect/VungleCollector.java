/*
 * Static entry points that each call jg_2.qsp() first. The two string-taking ones then pass their
 * argument to lxf.qs under the key "vungle", but only while qs.qs("vungle") returns true.
 * OkHttpCall_parseResponse makes only the jg_2.qsp() call.
 */
package com.bytedance.sdk.openadsdk.mediation.adr.collect;

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.mediation.adr.qs.qsp.qs;
import com.bytedance.sdk.openadsdk.mediation.adr.qsp.lxf;
import com.bytedance.sdk.openadsdk.mediation.adr.utils.jg_2;

import net.HttpResponse;

@Keep
public class VungleCollector {

    private static final String TAG = "Vungle";

    public static void BidPayload_gzipDecode(String bidPayload) {
        jg_2.qsp();
        if (isEnabled())
            lxf.qs("vungle", bidPayload);
    }

    public static void JsonConverter_convert(String vmJson) {
        jg_2.qsp();
        if (isEnabled())
            lxf.qs("vungle", vmJson);
    }

    public static void OkHttpCall_parseResponse(HttpResponse response) {
        jg_2.qsp();
    }

    private static boolean isEnabled() {
        return qs.qs("vungle");
    }
}
