/*
 * Runs on the main looper: every gate check, tick and retry is a handler message, and destroy
 * removes them all. It works with AdRouter in both directions. Ticks and retries call
 * AdRouter.load, and AdRouter.resume calls tick directly. AdRouter reports the end of each load
 * round through onLoaded and onLoadFailed and asks canLoadBanner before banner loads. start must
 * be called before ticks run; initNetwork and onMediationReady work without it.
 */
package com.norvomex.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norvomex.base.track.EventTracker;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

import adapi.AdEventLogger;
import adapi.AdType;
import strategy.AdStrategyConfig;
import strategy.StrategyAdType;

/**
 * The "new" loading strategy. Network init waits for the gate (main thread not lagging, enough
 * available memory) up to gateMaxWaitMs. Once mediation is ready, every keep-ready type is loaded
 * on each tick (startup ticks during launchPeriodMs, foreground ticks after); a failed load is
 * retried after the delay for its kind, up to maxRetryCount times, then after retryCooldownMs.
 * Repeated severe main-thread stalls pause banner loads, as the banner settings say.
 */
public class MediationLoader {
    /**
     * Order in which a tick loads the types: rewarded, then interstitial, then banner.
     */
    private static final AdType[] TYPES = {AdType.REWARDED, AdType.INTERSTITIAL, AdType.BANNER};
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final AdEventLogger logger;
    private final AdStrategyConfig config;
    /**
     * Failed rounds in a row per type, since the last success or cooldown.
     */
    private final Map<AdType, Integer> failures = new EnumMap<>(AdType.class);
    /**
     * Earliest elapsedRealtime at which tick may load the type again.
     */
    private final Map<AdType, Long> retryAt = new EnumMap<>(AdType.class);
    private final Runnable tickTask = this::tick;
    private boolean started;
    private boolean destroyed;
    private long startedAt;
    /**
     * When the pending tick is due; it stays 0 until the first tick, which skips stall detection.
     */
    private long nextTickAt;
    private int bannerStalls;
    /**
     * Once this reaches the configured maximum, banners stay off for the life of this loader.
     */
    private int bannerPauses;
    private long bannerPausedUntil;

    public MediationLoader(Activity activity, AdEventLogger logger, AdStrategyConfig config, boolean serialMode) {
        this.activity = activity;
        this.logger = logger;
        this.config = config;
    }

    /** Initializes the network once the gate opens, or when gateMaxWaitMs has passed. */
    public void initNetwork(Activity activity, String platform, JSONObject platformConfig, boolean isDebugMode,
                            NetworkInitializer initializer, AdEventSink sink) {
        long begin = SystemClock.elapsedRealtime();
        handler.post(new Runnable() {
            // When this check was meant to run; how late it actually runs measures main-thread
            // lag. The first check is posted without delay, so its due time is the start.
            private long dueAt = begin;

            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                long now = SystemClock.elapsedRealtime();
                // Example with a 100 ms lag limit: a check due at 500 ms that runs at 650 ms is
                // 150 ms late, so the gate stays shut.
                boolean open = now - dueAt <= config.getGateMaxMainLagMs()
                        && availableMemoryMb() >= config.getCriticalAvailableMemoryMb();
                // Past gateMaxWaitMs the network starts even with the gate shut, and the tracker
                // records which case happened.
                if (open || now - begin >= config.getGateMaxWaitMs()) {
                    EventTracker tracker = TrackerHolder.getInstance().getTracker();
                    if (tracker != null) {
                        tracker.setAttribute("ad_init_gate_" + platform, open ? "open" : "timeout");
                    }
                    initializer.initialize(activity, platformConfig, isDebugMode, sink);
                } else {
                    dueAt = now + config.getGateCheckIntervalMs();
                    handler.postDelayed(this, config.getGateCheckIntervalMs());
                }
            }
        });
    }

    private long availableMemoryMb() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activity.getSystemService(ActivityManager.class).getMemoryInfo(info);
        // Bytes to whole mebibytes; for example, 1,610,612,736 bytes gives 1536.
        return info.availMem / (1024L * 1024L);
    }

    public void onMediationReady(String data) {
        AdRouter.prepare(data);
    }

    public void start() {
        // Only the first call counts, and a destroyed loader never starts.
        if (started || destroyed) {
            return;
        }
        started = true;
        startedAt = SystemClock.elapsedRealtime();
        tick();
    }

    /** Loads every keep-ready type that has no ready ad and no retry pending, then plans the next tick. */
    void tick() {
        if (!started || destroyed) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // This tick ran more than gateMaxMainLagMs after it was due. A tick called early, as from
        // AdRouter.resume, is not late and counts no stall.
        if (nextTickAt > 0 && now - nextTickAt > config.getGateMaxMainLagMs()) {
            onSevereStall(now);
        }
        for (AdType type : TYPES) {
            if (config.isKeepReady(StrategyAdType.valueOf(type.name())) && !AdRouter.isReady(type)
                    && now >= retryAt.getOrDefault(type, 0L)) {
                AdRouter.load(type, null);
            }
        }
        // Example with a 60 s launch period and 5 s startup and 30 s foreground intervals: a tick
        // 10 s after start plans the next in 5 s, and one at 70 s plans it in 30 s.
        long interval = now - startedAt < config.getLaunchPeriodMs()
                ? config.getStartupTickIntervalMs() : config.getForegroundTickIntervalMs();
        nextTickAt = now + interval;
        // Drops any queued tick so a direct call does not leave two tick chains running.
        handler.removeCallbacks(tickTask);
        handler.postDelayed(tickTask, interval);
    }

    private void onSevereStall(long now) {
        // Example with a threshold of 3: the third stall pauses banners for the cooldown and the
        // count starts over.
        if (++bannerStalls < config.getBannerSevereStallThresholdCount()) {
            return;
        }
        bannerStalls = 0;
        bannerPauses++;
        bannerPausedUntil = now + config.getBannerSevereStallCooldownMs();
        java.util.HashMap<String, Object> params = new java.util.HashMap<>();
        params.put("pause_count", bannerPauses);
        logger.logEvent("ad_banner_paused", "ad", "sdk", params, false);
    }

    boolean canLoadBanner() {
        // Banners are off for good once the pause count reaches the maximum; otherwise they are
        // off only until the current pause ends.
        return bannerPauses < config.getMaxBannerSevereStallOccurrences()
                && SystemClock.elapsedRealtime() >= bannerPausedUntil;
    }

    void onLoaded(AdType type) {
        // A success ends the failure streak and lets the next tick load the type at once.
        failures.remove(type);
        retryAt.remove(type);
    }

    void onLoadFailed(AdType type, AdAdapter.Failure failure) {
        if (destroyed) {
            return;
        }
        // Example with maxRetryCount 3: failures 1 to 3 wait the delay for their kind. The 4th
        // waits retryCooldownMs and resets the streak, so the 5th counts as 1 again.
        int count = failures.getOrDefault(type, 0) + 1;
        long delay;
        if (count <= config.getMaxRetryCount()) {
            failures.put(type, count);
            delay = retryDelay(failure);
        } else {
            failures.remove(type);
            delay = config.getRetryCooldownMs();
        }
        retryAt.put(type, SystemClock.elapsedRealtime() + delay);
        handler.postDelayed(() -> {
            // The retry is skipped if an ad of the type became ready in the meantime.
            if (!destroyed && !AdRouter.isReady(type)) {
                AdRouter.load(type, null);
            }
        }, delay);
    }

    private long retryDelay(AdAdapter.Failure failure) {
        switch (failure) {
            case NO_FILL:
                return config.getNoFillRetryDelayMs();
            case NETWORK:
                return config.getNetworkRetryDelayMs();
            case TIMEOUT:
                return config.getTimeoutRetryDelayMs();
            // OTHER uses this fallback delay.
            default:
                return config.getOtherRetryDelayMs();
        }
    }

    public void destroy() {
        destroyed = true;
        // This also stops gate checks not yet open, so those networks never initialize.
        handler.removeCallbacksAndMessages(null);
    }
}
