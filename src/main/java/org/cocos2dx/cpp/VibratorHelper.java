/*
 * Static wrapper around the Android vibrator: init stores a context once, and vibrate and cancel
 * fetch the vibrator service from it on each call. Until init runs, both calls do nothing.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

public class VibratorHelper {
    private static Context sContext;
    private static final String TAG = "vibrationHelper";

    public static void init(Context context) {
        // Keeps the application context, which lives as long as the process, rather than the
        // caller's context.
        sContext = context.getApplicationContext();
    }

    public static void vibrate(int durationMs) {
        // Zero or negative durations return before any service lookup.
        if (durationMs <= 0) return;
        if (sContext == null) {
            Log.e(TAG, "Context is null, cannot vibrate");
            return;
        }
        try {
            Vibrator vibrator = (Vibrator) sContext.getSystemService(Context.VIBRATOR_SERVICE);
            // Devices without vibration hardware return silently.
            if (vibrator == null || !vibrator.hasVibrator()) return;
            vibrator.vibrate(durationMs);
        } catch (Exception e) {
            Log.w(TAG, "Vibrate failed due to system service error: " + e.getMessage());
        }
    }

    public static void cancel() {
        // Cancel any ongoing vibration
        if (sContext != null) {
            Vibrator vibrator = (Vibrator) sContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.cancel();
        }
    }
}
