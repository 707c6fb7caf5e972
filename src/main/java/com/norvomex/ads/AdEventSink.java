package com.norvomex.ads;

import java.util.Map;

/**
 * What an ad network calls back: its mediation is up, or an ad event happened.
 */
public interface AdEventSink {
    void onMediationInitialized(String countryCode, String data);

    void onAdEvent(String placement, Map<String, Object> data);
}
