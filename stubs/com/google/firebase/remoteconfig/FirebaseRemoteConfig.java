/*
 * Stand-in for Firebase Remote Config (not served by any registry): the members this project
 * calls. Values live in memory. A fetch reads a JSON object of values from the origin that the
 * manifest's meta-data "firebase_remote_config_origin" names, and they replace the active ones;
 * with no such setting nothing is fetched and the values stay as they are.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> active = new ConcurrentHashMap<>();
    private final OkHttpClient client = new OkHttpClient();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Fetches the values and makes them the whole active set; the result says whether that changed it. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                String origin = origin(FirebaseApp.getInstance().getApplicationContext());
                if (origin == null) {
                    source.setResult(false);
                    return;
                }
                try (Response response = client.newCall(new Request.Builder().url(origin).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new java.io.IOException("fetch failed: HTTP " + response.code());
                    }
                    JSONObject values = new JSONObject(response.body().string());
                    Map<String, String> fetched = new HashMap<>();
                    for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                        String key = it.next();
                        fetched.put(key, String.valueOf(values.get(key)));
                    }
                    boolean changed = !fetched.equals(active);
                    active.keySet().retainAll(fetched.keySet());
                    active.putAll(fetched);
                    source.setResult(changed);
                }
            } catch (Exception e) {
                source.setException(e);
            }
        }).start();
        return source.getTask();
    }

    private static String origin(Context context) throws PackageManager.NameNotFoundException {
        Bundle meta = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return meta == null ? null : meta.getString("firebase_remote_config_origin");
    }

    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new HashSet<>();
        for (String key : active.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
