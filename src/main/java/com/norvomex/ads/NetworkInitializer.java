package com.norvomex.ads;

import android.app.Activity;

import org.json.JSONObject;

import java.util.Map;

import adapi.AdType;

/**
 * One ad network: its initialization, the events forwarded to it, and its ad units.
 */
public interface NetworkInitializer {
    void initialize(Activity activity, JSONObject platformConfig, boolean isDebugMode, AdEventSink sink);

    void onEvent(String placement, Map<String, Object> data);

    AdAdapter createAdapter(AdType type, String unitId);
}
