/*
 * Wraps the API 33 back dispatcher so callers need no version check of their own. On API 33 and
 * newer the callback is registered at default priority; on older versions the call does nothing.
 */
package com.norvomex.base.activities;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Registers a back callback where the platform has the dispatcher (API 33+).
 */
public final class BackDispatchCompat {
    private BackDispatchCompat() {
    }

    public static void register(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
        }
    }
}
