/*
 * A single shared key-value store over the "local_storage" preferences file. The file is looked up
 * anew from AppContext on every call, so AppContext.init must have run before first use; otherwise
 * AppContext.get returns null and the call fails.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import core.AppContext;

/**
 * The app's key-value store, over the SharedPreferences of AppContext.
 */
public final class LocalStorage {
    public static final LocalStorage shared = new LocalStorage();

    private LocalStorage() {
    }

    private SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("local_storage", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }
}
