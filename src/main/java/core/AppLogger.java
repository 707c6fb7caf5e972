/*
 * Thin static wrappers over android.util.Log. i and info both log at info level, and e and error
 * both log at error level, so either spelling lands in the same logcat stream.
 */
package core;

import android.util.Log;

/**
 * The project's log, over android.util.Log.
 */
public final class AppLogger {
    private static final String DEFAULT_TAG = "norvomex";

    private AppLogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Without a tag, the message goes under "norvomex".
     */
    public static void info(String msg) {
        Log.i(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
