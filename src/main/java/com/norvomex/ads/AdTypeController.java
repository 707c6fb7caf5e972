/*
 * There is one controller per ad type, and AdRouter holds them. Every event goes through log. log
 * adds the lowercased ad type, the network from setNetwork (empty until set), and features and
 * flag when non-null. It then passes the map to the logger with category "ad" and source "sdk".
 * onShow stores features and flag in package-visible fields, which AdRouter passes back into
 * onShowFinished when the show ends.
 */
package com.norvomex.ads;

import java.util.HashMap;

import adapi.AdEventLogger;
import adapi.AdType;

/**
 * Follows the shows of one ad type and logs each step through the event logger, for sampled
 * users only.
 */
public class AdTypeController {
    private final AdType type;
    private final AdEventLogger logger;
    private final boolean sampled;
    private String network = "";
    String features;
    String flag;

    public AdTypeController(AdType type, AdEventLogger logger, boolean sampled) {
        this.type = type;
        this.logger = logger;
        this.sampled = sampled;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void prepareShow() {
        log("ad_show_request", null, null, null);
    }

    public void onShow(String placement, String features, String flag) {
        this.features = features;
        this.flag = flag;
        HashMap<String, Object> params = new HashMap<>();
        params.put("placement", placement);
        log("ad_show", features, flag, params);
    }

    public void onShowUnavailable(AdType type, String features) {
        log("ad_show_unavailable", features, null, null);
    }

    public void onShowFinished(boolean isSuccess, String code, String features, String flag, String message) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", isSuccess);
        params.put("code", code);
        params.put("message", message);
        log("ad_show_end", features, flag, params);
    }

    private void log(String event, String features, String flag, HashMap<String, Object> params) {
        // Unsampled users, and a controller without a logger, produce no events.
        if (!sampled || logger == null) {
            return;
        }
        // A map passed in by the caller is filled in place.
        HashMap<String, Object> all = params == null ? new HashMap<>() : params;
        all.put("ad_type", type.name().toLowerCase());
        all.put("ad_network", network);
        if (features != null) {
            all.put("features", features);
        }
        if (flag != null) {
            all.put("flag", flag);
        }
        logger.logEvent(event, "ad", "sdk", all, false);
    }
}
