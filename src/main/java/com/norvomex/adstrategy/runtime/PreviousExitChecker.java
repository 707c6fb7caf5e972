/*
 * check decides whether the ad start should wait because the app's last process died recently from
 * a crash, an ANR or a low-memory kill. It reads only the newest exit record of this package and
 * wraps the answer in Result. A null reason means not blocked; otherwise the reason names the
 * cause. Older exits, other exit kinds and devices below API 30 never block.
 */
package com.norvomex.adstrategy.runtime;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * Looks at how the app's last process ended: a crash, ANR or low-memory kill younger than the
 * max age blocks the start of the ads, with its reason.
 */
public final class PreviousExitChecker {
    private PreviousExitChecker() {
    }

    public static Result check(Context context, long maxAgeMs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return new Result(null);
        }
        ActivityManager am = context.getSystemService(ActivityManager.class);
        // Pid 0 asks for every process of the package, and the limit of 1 returns only the most
        // recent exit.
        List<ApplicationExitInfo> exits = am.getHistoricalProcessExitReasons(context.getPackageName(), 0, 1);
        // Example with maxAgeMs of 600000: a crash 15 minutes ago is too old to block.
        if (exits.isEmpty() || System.currentTimeMillis() - exits.get(0).getTimestamp() > maxAgeMs) {
            return new Result(null);
        }
        switch (exits.get(0).getReason()) {
            case ApplicationExitInfo.REASON_CRASH:
            case ApplicationExitInfo.REASON_CRASH_NATIVE:
                return new Result("previous_crash");
            case ApplicationExitInfo.REASON_ANR:
                return new Result("previous_anr");
            case ApplicationExitInfo.REASON_LOW_MEMORY:
                return new Result("previous_low_memory");
            // Any other reason, such as a user-requested stop, does not block.
            default:
                return new Result(null);
        }
    }

    public static final class Result {
        private final String reason;

        Result(String reason) {
            this.reason = reason;
        }

        public boolean isBlocked() {
            return reason != null;
        }

        public String getReason() {
            return reason;
        }
    }
}
