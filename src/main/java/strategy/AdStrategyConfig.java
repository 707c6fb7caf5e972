/*
 * A mutable bag of ad strategy settings: plain fields with getters and setters, defaults set at
 * construction, and a per-type keep-ready map. Setters store values as given without range checks,
 * so zero or negative numbers pass through unchanged. Times are in milliseconds and the memory
 * threshold is in megabytes. Nothing here reads the values; consumers pull them through the
 * getters whenever they need them.
 */
package strategy;

import java.util.EnumMap;
import java.util.Map;

/**
 * The ad loading strategy's settings, each with its default (times in ms).
 */
public class AdStrategyConfig {
    /**
     * Defaults for the launch period and the foreground and startup ticks: 60 s, 30 s and 5 s.
     */
    private long launchPeriodMs = 60_000L;
    private long foregroundTickIntervalMs = 30_000L;
    private long startupTickIntervalMs = 5_000L;
    /**
     * Retry delays by cause: 30 s for no fill, 10 s for network, 15 s for timeout and 20 s for
     * anything else.
     */
    private long noFillRetryDelayMs = 30_000L;
    private long networkRetryDelayMs = 10_000L;
    private long timeoutRetryDelayMs = 15_000L;
    private long otherRetryDelayMs = 20_000L;
    /**
     * 300_000 ms is five minutes.
     */
    private long retryCooldownMs = 300_000L;
    /**
     * In megabytes, not milliseconds like its neighbours.
     */
    private long criticalAvailableMemoryMb = 200L;
    /**
     * Gate defaults: checked every 500 ms, waiting at most 10 s, with a 200 ms main-thread lag
     * limit.
     */
    private long gateCheckIntervalMs = 500L;
    private long gateMaxWaitMs = 10_000L;
    private long gateMaxMainLagMs = 200L;
    /**
     * Banner stall defaults: a one-minute cooldown, and 3 for both the threshold count and the
     * occurrence cap.
     */
    private long bannerSevereStallCooldownMs = 60_000L;
    private int bannerSevereStallThresholdCount = 3;
    private int maxBannerSevereStallOccurrences = 3;
    /**
     * On by default, paired with the age limit on the next field.
     */
    private boolean previousExitGuardEnabled = true;
    /**
     * 3_600_000 ms is one hour.
     */
    private long previousExitMaxAgeMs = 3_600_000L;
    private boolean socExpOff = false;
    /**
     * A default cap of 3.
     */
    private int maxRetryCount = 3;
    /**
     * An EnumMap keyed by StrategyAdType; only types passed to setKeepReady have entries, and it
     * starts empty.
     */
    private final Map<StrategyAdType, Boolean> keepReady = new EnumMap<>(StrategyAdType.class);

    public long getLaunchPeriodMs() {
        return launchPeriodMs;
    }

    public void setLaunchPeriodMs(long launchPeriodMs) {
        this.launchPeriodMs = launchPeriodMs;
    }

    public long getForegroundTickIntervalMs() {
        return foregroundTickIntervalMs;
    }

    public void setForegroundTickIntervalMs(long foregroundTickIntervalMs) {
        this.foregroundTickIntervalMs = foregroundTickIntervalMs;
    }

    public long getStartupTickIntervalMs() {
        return startupTickIntervalMs;
    }

    public void setStartupTickIntervalMs(long startupTickIntervalMs) {
        this.startupTickIntervalMs = startupTickIntervalMs;
    }

    public long getNoFillRetryDelayMs() {
        return noFillRetryDelayMs;
    }

    public void setNoFillRetryDelayMs(long noFillRetryDelayMs) {
        this.noFillRetryDelayMs = noFillRetryDelayMs;
    }

    public long getNetworkRetryDelayMs() {
        return networkRetryDelayMs;
    }

    public void setNetworkRetryDelayMs(long networkRetryDelayMs) {
        this.networkRetryDelayMs = networkRetryDelayMs;
    }

    public long getTimeoutRetryDelayMs() {
        return timeoutRetryDelayMs;
    }

    public void setTimeoutRetryDelayMs(long timeoutRetryDelayMs) {
        this.timeoutRetryDelayMs = timeoutRetryDelayMs;
    }

    public long getOtherRetryDelayMs() {
        return otherRetryDelayMs;
    }

    public void setOtherRetryDelayMs(long otherRetryDelayMs) {
        this.otherRetryDelayMs = otherRetryDelayMs;
    }

    public long getRetryCooldownMs() {
        return retryCooldownMs;
    }

    public void setRetryCooldownMs(long retryCooldownMs) {
        this.retryCooldownMs = retryCooldownMs;
    }

    public long getCriticalAvailableMemoryMb() {
        return criticalAvailableMemoryMb;
    }

    public void setCriticalAvailableMemoryMb(long criticalAvailableMemoryMb) {
        this.criticalAvailableMemoryMb = criticalAvailableMemoryMb;
    }

    public long getGateCheckIntervalMs() {
        return gateCheckIntervalMs;
    }

    public void setGateCheckIntervalMs(long gateCheckIntervalMs) {
        this.gateCheckIntervalMs = gateCheckIntervalMs;
    }

    public long getGateMaxWaitMs() {
        return gateMaxWaitMs;
    }

    public void setGateMaxWaitMs(long gateMaxWaitMs) {
        this.gateMaxWaitMs = gateMaxWaitMs;
    }

    public long getGateMaxMainLagMs() {
        return gateMaxMainLagMs;
    }

    public void setGateMaxMainLagMs(long gateMaxMainLagMs) {
        this.gateMaxMainLagMs = gateMaxMainLagMs;
    }

    public long getBannerSevereStallCooldownMs() {
        return bannerSevereStallCooldownMs;
    }

    public void setBannerSevereStallCooldownMs(long bannerSevereStallCooldownMs) {
        this.bannerSevereStallCooldownMs = bannerSevereStallCooldownMs;
    }

    public int getBannerSevereStallThresholdCount() {
        return bannerSevereStallThresholdCount;
    }

    public void setBannerSevereStallThresholdCount(int bannerSevereStallThresholdCount) {
        this.bannerSevereStallThresholdCount = bannerSevereStallThresholdCount;
    }

    public int getMaxBannerSevereStallOccurrences() {
        return maxBannerSevereStallOccurrences;
    }

    public void setMaxBannerSevereStallOccurrences(int maxBannerSevereStallOccurrences) {
        this.maxBannerSevereStallOccurrences = maxBannerSevereStallOccurrences;
    }

    public boolean isPreviousExitGuardEnabled() {
        return previousExitGuardEnabled;
    }

    public void setPreviousExitGuardEnabled(boolean previousExitGuardEnabled) {
        this.previousExitGuardEnabled = previousExitGuardEnabled;
    }

    public long getPreviousExitMaxAgeMs() {
        return previousExitMaxAgeMs;
    }

    public void setPreviousExitMaxAgeMs(long previousExitMaxAgeMs) {
        this.previousExitMaxAgeMs = previousExitMaxAgeMs;
    }

    public boolean isSocExpOff() {
        return socExpOff;
    }

    public void setSocExpOff(boolean socExpOff) {
        this.socExpOff = socExpOff;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    /** Whether the type is kept loaded; none is by default. */
    public boolean isKeepReady(StrategyAdType type) {
        // Boolean.TRUE.equals turns a missing entry, whose get returns null, into false without
        // unboxing, so unset types read as not kept ready.
        return Boolean.TRUE.equals(keepReady.get(type));
    }

    /**
     * A null type makes EnumMap.put throw NullPointerException; setting false keeps an entry but
     * reads the same as no entry.
     */
    public void setKeepReady(StrategyAdType type, boolean keep) {
        keepReady.put(type, keep);
    }
}
