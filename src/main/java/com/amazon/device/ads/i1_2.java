package com.amazon.device.ads;

import java.util.HashMap;

/**
 * Shrunk helper: a new map holding one pair.
 */
public final class i1_2 {
    private i1_2() {
    }

    public static HashMap<String, Object> e(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
