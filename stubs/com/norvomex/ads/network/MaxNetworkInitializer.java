/*
 * Stand-in for the "max" ad network (an ad service, not rebuilt): the one network that
 * NetworkInitializerFactory finds. Its platform config sets what it does: "country" (reported
 * when its mediation is up, after "initDelayMs"), "value" (of each ad), "loadDelayMs", and
 * "noFillLoads" (how many first loads of each unit get no fill). Shows end at once, successfully.
 */
package com.norvomex.ads.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norvomex.ads.AdAdapter;
import com.norvomex.ads.AdEventSink;
import com.norvomex.ads.NetworkInitializer;

import org.json.JSONObject;

import java.util.Map;

import adapi.AdType;

public class MaxNetworkInitializer implements NetworkInitializer {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile JSONObject config;

    @Override
    public void initialize(Activity activity, JSONObject platformConfig, boolean isDebugMode, AdEventSink sink) {
        JSONObject settings = platformConfig == null ? new JSONObject() : platformConfig;
        MAIN.postDelayed(() -> {
            config = settings;
            sink.onMediationInitialized(settings.optString("country", ""), settings.toString());
        }, settings.optLong("initDelayMs", 0));
    }

    @Override
    public void onEvent(String placement, Map<String, Object> data) {
    }

    @Override
    public AdAdapter createAdapter(AdType type, String unitId) {
        return new AdAdapter() {
            private int loads;
            private boolean ready;

            @Override
            public void load(Activity activity, LoadListener listener) {
                JSONObject settings = config;
                long delay = settings == null ? 0 : settings.optLong("loadDelayMs", 0);
                MAIN.postDelayed(() -> {
                    if (settings == null) {
                        listener.onFailed(this, Failure.OTHER);
                    } else if (++loads <= settings.optInt("noFillLoads", 0)) {
                        listener.onFailed(this, Failure.NO_FILL);
                    } else {
                        ready = true;
                        listener.onLoaded(this);
                    }
                }, delay);
            }

            @Override
            public boolean isReady() {
                return ready;
            }

            @Override
            public double getValue() {
                return config == null ? 0 : config.optDouble("value", 0);
            }

            @Override
            public void show(Activity activity, ShowListener listener) {
                ready = false;
                MAIN.post(() -> listener.onShowFinished(true, "ok", ""));
            }
        };
    }
}
