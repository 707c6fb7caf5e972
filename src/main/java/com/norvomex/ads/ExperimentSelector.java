package com.norvomex.ads;

import org.json.JSONObject;

import java.util.Iterator;

import storage.LocalStorage;

/**
 * Picks the ads experiment of this user: a weighted draw from the config's "experiments"
 * ({"id": weight, ...}) that sticks while the drawn id stays in the config.
 */
public final class ExperimentSelector {
    static final String KEY_EXPERIMENT = "_last_exp_";
    static final String KEY_DEBUG_OVERRIDE = "_debug_exp_";

    private ExperimentSelector() {
    }

    /** In debug mode, the experiment a tester set; otherwise "". */
    public static String getOverride(boolean isDebugMode) {
        return isDebugMode ? LocalStorage.shared.getString(KEY_DEBUG_OVERRIDE, "") : "";
    }

    public static String select(JSONObject config) {
        JSONObject weights = config.optJSONObject("experiments");
        if (weights == null || weights.length() == 0) {
            return "default";
        }
        String previous = LocalStorage.shared.getString(KEY_EXPERIMENT, "");
        if (weights.has(previous)) {
            return previous;
        }
        double total = 0;
        for (Iterator<String> it = weights.keys(); it.hasNext(); ) {
            total += Math.max(0, weights.optDouble(it.next(), 0));
        }
        double draw = Math.random() * total;
        String chosen = "default";
        for (Iterator<String> it = weights.keys(); it.hasNext(); ) {
            String id = it.next();
            chosen = id;
            draw -= Math.max(0, weights.optDouble(id, 0));
            if (draw < 0) {
                break;
            }
        }
        LocalStorage.shared.putString(KEY_EXPERIMENT, chosen);
        return chosen;
    }
}
