/*
 * Implements the app's ad manager: init stores the activity, tracker and logger, then setup reads
 * the "ads" remote-config JSON, picks an experiment block, builds one AdTypeController per format
 * and starts each mediation network. Networks report back through onMediationInitialized, which
 * starts loading and sets the initialized flag that loadAd, showAd, isAdReady and getReadyAdValue
 * check first. Under strategy "new" a MediationLoader drives loading and only banners load on
 * request; otherwise AdRouter loads all three formats itself. Interstitial shows are throttled by
 * a cooldown chosen by days of use, and onDestroy resets state so init can run again.
 */
package com.norvomex.ads;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.norvomex.adstrategy.runtime.PreviousExitChecker;
import com.norvomex.base.track.EventTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import adapi.AdEventLogger;
import adapi.AdManager;
import adapi.AdType;
import config.RemoteConfig;
import options.AdOptions;
import core.CloudService;
import storage.LocalStorage;
import strategy.AdStrategyConfig;
import strategy.StrategyAdType;

public class AdManagerImpl implements AdManager, AdEventSink, CloudService {
    /**
     * Milliseconds in one day, used to turn wall-clock time since first launch into whole days of
     * use.
     */
    private static final long ONE_DAY_MS = 86_400_000L;
    private static final String LOG_TAG = "hoho";

    private Activity activity;
    private EventTracker tracker;
    private AdEventLogger eventLogger;
    private AdTypeController rewardedController;
    private AdTypeController interstitialController;
    private AdTypeController bannerController;
    /**
     * Replaced wholesale by parseInterCooldown and read once into a local by
     * isInterstitialCoolingDown; null turns interstitial throttling off.
     */
    private volatile CooldownSchedule cooldownSchedule;
    /**
     * elapsedRealtime of the last finished interstitial; 0 means none yet, which also disables the
     * cooldown check.
     */
    private volatile long lastInterstitialShownAt;
    /**
     * Set on the first onMediationInitialized call, or at once when startup is skipped; cleared by
     * onDestroy.
     */
    private boolean initialized = false;
    private String selectedNetwork;
    /**
     * Stays "legacy" until setup resolves it from config; only "new", in any case, selects the
     * MediationLoader path.
     */
    private String strategyGroup = "legacy";
    private String startupBlockReason;
    /**
     * Non-null only after setup ran under the "new" strategy and was not skipped.
     */
    private MediationLoader adLoader;
    /**
     * Kept so onAdEvent can forward events to the "max" initialiser; stays null when that platform
     * is not configured.
     */
    private NetworkInitializer maxInitializer = null;

    @Override
    public void loadAd(AdType type) {
        if (!initialized) {
            Log.w(LOG_TAG, "AdManager not setup yet");
            return;
        }
        if (isNewStrategy() && type != AdType.BANNER) {
            // Under the new strategy only banners are loaded on request
            return;
        }
        // Passes no mediation data, unlike the loads started from onMediationInitialized.
        AdRouter.load(type, null);
    }

    @Override
    public boolean canShowInterstitial() {
        // Needs no init: with no schedule or no finished interstitial the cooldown check is false,
        // so this returns true.
        return !isInterstitialCoolingDown();
    }

    @Override
    public float getReadyAdValue(AdType type) {
        if (!initialized) {
            Log.w(LOG_TAG, "AdManager not setup yet");
            return 0f;
        }
        // The ready ad's value is narrowed to float; no ready ad gives 0, the same as an
        // uninitialised manager.
        AdAdapter ad = AdRouter.getReadyAd(type);
        if (ad != null) {
            return (float) ad.getValue();
        } else {
            return 0f;
        }
    }

    @Override
    public boolean isAdReady(AdType type) {
        if (!initialized) {
            Log.w(LOG_TAG, "AdManager not setup yet");
            return false;
        }
        return AdRouter.isReady(type);
    }

    @Override
    public void init(Activity activity, EventTracker tracker, AdOptions tracks, AdEventLogger eventLogger, boolean isDebugMode) {
        this.activity = activity;
        this.tracker = tracker;
        this.eventLogger = eventLogger;
        // setup catches every exception itself, so a bad config leaves the manager uninitialised
        // instead of making init throw.
        setup(isDebugMode);
        if (isDebugMode) {
            AdDebugTools.enable();
        }
    }

    @Override
    public void showBanner(int retryCount, String placement, String features, String flag) {
        // Controllers exist only once setup got past building them; an earlier config failure
        // leaves this null.
        if (bannerController == null) {
            return;
        }
        bannerController.onShow(placement, features, flag);
        AdRouter.showBanner(retryCount);
    }

    @Override
    public void onMediationInitialized(String countryCode, String data) {
        if (countryCode != null && !countryCode.isEmpty()) {
            tracker.setAttribute("max_country_code", countryCode);
        }
        if (isNewStrategy()) {
            if (adLoader != null) {
                // The loader gets the mediation data before start so its first loads can use it.
                adLoader.onMediationReady(data);
                adLoader.start();
            } else {
                AdRouter.load(AdType.BANNER, data);
            }
        } else {
            AdRouter.prepare(data);
            AdRouter.load(AdType.BANNER, data);
            AdRouter.load(AdType.INTERSTITIAL, data);
            AdRouter.load(AdType.REWARDED, data);
        }
        // Only the first call after init, or after onDestroy, logs completion and calls onInited;
        // later calls still start loading above.
        if (!initialized) {
            initialized = true;
            HashMap<String, Object> event = new HashMap<>();
            event.put("flow_seq", "02");
            event.put("ad_network", selectedNetwork);
            event.put("ad_strategy_group", strategyGroup);
            if (startupBlockReason != null) {
                event.put("startup_block_reason", startupBlockReason);
            }
            eventLogger.logEvent("sdk_ads_complete", "common", "sdk", event, true);
            eventLogger.onInited();
        }
    }

    @Override
    public void onResume() {
        AdRouter.resume();
    }

    @Override
    public void onPause() {
    }

    /**
     * Clears the flag every public entry point checks, so calls after destroy are ignored until
     * init runs again.
     */
    @Override
    public void onDestroy() {
        activity = null;
        tracker = null;
        eventLogger = null;
        initialized = false;
        cooldownSchedule = null;
        lastInterstitialShownAt = 0L;
        AdRouter.destroy();
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
            // Detaches the destroyed loader from AdRouter, which would otherwise keep a reference
            // to it.
            AdRouter.setMediationLoader(null);
        }
    }

    @Override
    public void onConfigChanged(String exp) {
        AdRouter.refresh();
    }

    @Override
    public void onAdEvent(String placement, Map<String, Object> data) {
        if (maxInitializer != null) {
            maxInitializer.onEvent(placement, data);
        }
    }

    @Override
    public void showAd(AdType type, String placement, String features, String flag) {
        if (!initialized) {
            Log.w(LOG_TAG, "AdManager not setup yet");
            return;
        }
        // Cooling interstitials return silently, without the unavailable callback that a not-ready
        // ad gets below.
        if (type == AdType.INTERSTITIAL && isInterstitialCoolingDown()) {
            return;
        }
        // Any type other than INTERSTITIAL is handled by the rewarded controller.
        AdTypeController controller = (type == AdType.INTERSTITIAL)
                ? interstitialController
                : rewardedController;
        if (controller == null) {
            return;
        }
        // Runs before the readiness check, so it happens whether or not an ad is then shown.
        controller.prepareShow();
        if (isAdReady(type)) {
            controller.onShow(placement, features, flag);
            AdRouter.show(type);
        } else {
            controller.onShowUnavailable(type, features);
        }
    }

    private boolean isNewStrategy() {
        return "new".equalsIgnoreCase(strategyGroup);
    }

    /**
     * Pairs days[i] with cd[i]; entries past the shorter array are ignored and pairs with a
     * negative or non-numeric value are dropped, since optLong then yields -1. Example: days [0,
     * 3, "x"], cd [30, 60, 90] gives pairs (0, 30) and (3, 60).
     */
    private void parseInterCooldown(JSONObject cooldownJson) {
        cooldownSchedule = null;
        // Resetting first means a missing or malformed block leaves throttling off and a new
        // config starts with no pending cooldown.
        lastInterstitialShownAt = 0L;
        if (cooldownJson == null) {
            return;
        }
        JSONArray daysArray = cooldownJson.optJSONArray("days");
        JSONArray cooldownsArray = cooldownJson.optJSONArray("cd");
        if (daysArray == null || cooldownsArray == null) {
            return;
        }
        int length = Math.min(daysArray.length(), cooldownsArray.length());
        long[] days = new long[length];
        long[] cooldowns = new long[length];
        int validLength = 0;
        for (int i = 0; i < length; i++) {
            long day = daysArray.optLong(i, -1L);
            long cooldown = cooldownsArray.optLong(i, -1L);
            if (day < 0 || cooldown < 0) {
                continue;
            }
            days[validLength] = day;
            cooldowns[validLength] = cooldown;
            validLength++;
        }
        if (validLength == 0) {
            return;
        }
        // Trimming keeps the arrays the same length as the valid pairs, which the lookup loop
        // relies on.
        long[] trimmedDays = new long[validLength];
        long[] trimmedCooldowns = new long[validLength];
        System.arraycopy(days, 0, trimmedDays, 0, validLength);
        System.arraycopy(cooldowns, 0, trimmedCooldowns, 0, validLength);
        cooldownSchedule = new CooldownSchedule(trimmedDays, trimmedCooldowns);
    }

    /**
     * Whole days since the stored first-launch time, rounded down; no stored time or a clock set
     * earlier gives 0. Example: 36 hours is 129,600,000 ms, divided by 86,400,000 gives day 1.
     */
    private long daysSinceFirstLaunch() {
        long firstTime = LocalStorage.shared.getLong("_sdk_first_time_", 0L);
        if (firstTime <= 0L) {
            return 0L;
        }
        long elapsed = System.currentTimeMillis() - firstTime;
        if (elapsed <= 0L) {
            return 0L;
        }
        return elapsed / ONE_DAY_MS;
    }

    private void setup(boolean isDebugMode) {
        try {
            String previousBxId = LocalStorage.shared.getString("_last_exp_", "");
            JSONObject json = new JSONObject(RemoteConfig.getInstance().getString("ads", "{}"));
            boolean isSampledUser;
            // Sampling is decided once, on the first run, and then reused from storage so a user
            // stays in or out.
            if (LocalStorage.shared.contains("_sampled_user_")) {
                isSampledUser = LocalStorage.shared.getBoolean("_sampled_user_", Boolean.FALSE);
            } else {
                // Math.random is below 1.0, so the default rate always samples; a rate of 0.2
                // samples about one user in five.
                isSampledUser = json.optDouble("sample_rate", 1.0) > Math.random();
                LocalStorage.shared.putBoolean("_sampled_user_", isSampledUser);
            }
            if (isDebugMode) {
                isSampledUser = true;
            }

            rewardedController = new AdTypeController(AdType.REWARDED, eventLogger, isSampledUser);
            // Records the finish time before delegating, on success and failure alike, which
            // starts the interstitial cooldown.
            interstitialController = new AdTypeController(AdType.INTERSTITIAL, eventLogger, isSampledUser) {
                @Override
                public void onShowFinished(boolean isSuccess, String code, String features, String flag, String message) {
                    lastInterstitialShownAt = SystemClock.elapsedRealtime();
                    super.onShowFinished(isSuccess, code, features, flag, message);
                }
            };
            bannerController = new AdTypeController(AdType.BANNER, eventLogger, isSampledUser);

            // A non-empty override wins over the config-based selection.
            String bxId = ExperimentSelector.getOverride(isDebugMode);
            if (bxId.isEmpty()) {
                bxId = ExperimentSelector.select(json);
            }
            JSONObject adsConfig;
            // An unknown id falls back to "default"; if that block is missing too, getJSONObject
            // throws and the catch below abandons setup.
            if (json.has(bxId)) {
                adsConfig = json.getJSONObject(bxId);
            } else {
                adsConfig = json.getJSONObject("default");
                bxId = "default";
            }
            JSONObject cooldown = adsConfig.optJSONObject("inter_cd");
            parseInterCooldown(cooldown);
            // Must be set before skipInitialization and the isNewStrategy checks below; with no
            // "strategy" key the result is "origin", which takes the legacy path.
            strategyGroup = resolveStrategyName(json, adsConfig);
            // Like the strategy, the experiment block overrides the root value; anything other
            // than "parallel" or "serial" aborts setup before any network starts.
            String loadMode = adsConfig.optString("loadMode", json.optString("loadMode", "parallel"));
            if (!"parallel".equals(loadMode) && !"serial".equals(loadMode)) {
                throw new IllegalArgumentException("Unsupported ads loadMode: " + loadMode);
            }
            boolean serialMode = "serial".equals(loadMode);
            AdStrategyConfig adStrategy = parseAdStrategy(json, adsConfig);

            // The previous run's "_bx_id_" is reported as "old_bx", saved as "_old_bx_id_", then
            // overwritten with this run's bxId.
            String latestBxId = LocalStorage.shared.getString("_bx_id_", "");
            tracker.setAttribute("old_exp_name", previousBxId);
            previousBxId = LocalStorage.shared.getString("_last_exp_", "");
            tracker.setAttribute("exp_name", previousBxId);
            tracker.setAttribute("old_bx", latestBxId == null ? "" : latestBxId);
            LocalStorage.shared.putString("_old_bx_id_", latestBxId);
            LocalStorage.shared.putString("_bx_id_", bxId);
            tracker.setAttribute("bx", bxId);
            tracker.setAttribute("soc_raw", SocInfo.getRaw());
            TrackerHolder.getInstance().setTracker(tracker);
            AdEventReporter.get().attachTracker(tracker);

            // Runs after the tracker attributes are set, so the skip events still carry the
            // experiment fields.
            if (skipInitialization(adStrategy)) {
                return;
            }

            // AdRouter is given the controllers here; which networks come back decides the
            // reported network and which initialisers run.
            Set<String> adNetworks = AdRouter.setupNetworks(activity, adsConfig,
                bannerController, interstitialController, rewardedController, serialMode);

            if (isNewStrategy()) {
                adLoader = new MediationLoader(activity, eventLogger, adStrategy, serialMode);
                AdRouter.setMediationLoader(adLoader);
            } else {
                adLoader = null;
                AdRouter.setMediationLoader(null);
            }

            // Priority is admob, then yandex, max, tradplus; with none of these the reported
            // network still defaults to "max".
            if (adNetworks.contains("admob")) {
                selectedNetwork = "admob";
            } else if (adNetworks.contains("yandex")) {
                selectedNetwork = "yandex";
            } else if (adNetworks.contains("max")) {
                selectedNetwork = "max";
            } else if (adNetworks.contains("tradplus")) {
                selectedNetwork = "tradplus";
            } else {
                selectedNetwork = "max";
            }

            // A missing "platforms" object throws here and aborts setup before any initialiser
            // runs.
            JSONObject platformConfigs = json.getJSONObject("platforms");
            for (String platform : adNetworks) {
                try {
                    NetworkInitializer initializer = NetworkInitializerFactory.create(platform);
                    // Captured before the null check; a null initialiser is never stored.
                    if ("max".equals(platform) && initializer != null) {
                        maxInitializer = initializer;
                    }
                    if (initializer == null) {
                        Log.w(LOG_TAG, "No initialization class found for platform: " + platform);
                        continue;
                    }

                    JSONObject platformConfig = platformConfigs.optJSONObject(platform);
                    // Under the new strategy the loader starts the network, so it controls when
                    // initialisation happens.
                    if (isNewStrategy() && adLoader != null) {
                        adLoader.initNetwork(activity, platform, platformConfig, isDebugMode, initializer, this);
                    } else {
                        initializer.initialize(activity, platformConfig, isDebugMode, this);
                    }
                } catch (Exception e) {
                    // One platform's failure is isolated so the remaining networks still start.
                    e.printStackTrace();
                    // Continue with other platforms even if one fails
                }
            }

            // Reached only if nothing above threw; an aborted setup leaves the controllers without
            // a network.
            rewardedController.setNetwork(selectedNetwork);
            interstitialController.setNetwork(selectedNetwork);
            bannerController.setNetwork(selectedNetwork);
            HashMap<String, Object> event = new HashMap<>();
            event.put("flow_seq", "01");
            event.put("ad_network", selectedNetwork);
            event.put("ad_strategy_group", strategyGroup);
            if (startupBlockReason != null) {
                event.put("startup_block_reason", startupBlockReason);
            }
            eventLogger.logEvent("sdk_ads_init", "common", "sdk", event, true);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "AdManagerImpl setup with error: " + e.getLocalizedMessage());
        }
    }

    private String resolveStrategyName(JSONObject root, JSONObject adsConfig) {
        return adsConfig.optString("strategy", root.optString("strategy", "origin"));
    }

    /**
     * An experiment-level "adStrategy" replaces the root one entirely rather than merging; each
     * missing key keeps the AdStrategyConfig default.
     */
    private AdStrategyConfig parseAdStrategy(JSONObject root, JSONObject adsConfig) {
        JSONObject strategyConfig = adsConfig.optJSONObject("adStrategy");
        if (strategyConfig == null) {
            strategyConfig = root.optJSONObject("adStrategy");
        }
        AdStrategyConfig config = new AdStrategyConfig();
        if (strategyConfig == null) {
            return config;
        }

        config.setLaunchPeriodMs(strategyConfig.optLong("launchPeriodMs", config.getLaunchPeriodMs()));
        config.setForegroundTickIntervalMs(strategyConfig.optLong("foregroundTickIntervalMs", config.getForegroundTickIntervalMs()));
        config.setStartupTickIntervalMs(strategyConfig.optLong("startupTickIntervalMs", config.getStartupTickIntervalMs()));
        config.setNoFillRetryDelayMs(strategyConfig.optLong("noFillRetryDelayMs", config.getNoFillRetryDelayMs()));
        config.setNetworkRetryDelayMs(strategyConfig.optLong("networkRetryDelayMs", config.getNetworkRetryDelayMs()));
        config.setTimeoutRetryDelayMs(strategyConfig.optLong("timeoutRetryDelayMs", config.getTimeoutRetryDelayMs()));
        config.setOtherRetryDelayMs(strategyConfig.optLong("otherRetryDelayMs", config.getOtherRetryDelayMs()));
        config.setRetryCooldownMs(strategyConfig.optLong("retryCooldownMs", config.getRetryCooldownMs()));
        config.setCriticalAvailableMemoryMb(strategyConfig.optLong("criticalAvailableMemoryMb", config.getCriticalAvailableMemoryMb()));
        config.setGateCheckIntervalMs(strategyConfig.optLong("gateCheckIntervalMs", config.getGateCheckIntervalMs()));
        config.setGateMaxWaitMs(strategyConfig.optLong("gateMaxWaitMs", config.getGateMaxWaitMs()));
        config.setGateMaxMainLagMs(strategyConfig.optLong("gateMaxMainLagMs", config.getGateMaxMainLagMs()));
        config.setBannerSevereStallCooldownMs(strategyConfig.optLong("bannerSevereStallCooldownMs", config.getBannerSevereStallCooldownMs()));
        config.setBannerSevereStallThresholdCount(strategyConfig.optInt("bannerSevereStallThresholdCount", config.getBannerSevereStallThresholdCount()));
        config.setMaxBannerSevereStallOccurrences(strategyConfig.optInt("maxBannerSevereStallOccurrences", config.getMaxBannerSevereStallOccurrences()));
        config.setPreviousExitGuardEnabled(strategyConfig.optBoolean("previousExitGuardEnabled", config.isPreviousExitGuardEnabled()));
        config.setPreviousExitMaxAgeMs(strategyConfig.optLong("previousExitMaxAgeMs", config.getPreviousExitMaxAgeMs()));
        config.setSocExpOff(strategyConfig.optBoolean("socExpOff", config.isSocExpOff()));
        config.setMaxRetryCount(strategyConfig.optInt("maxRetryCount", config.getMaxRetryCount()));
        // An explicit keepReady flag wins, otherwise a target count above 0 turns it on; rewarded
        // and interstitial default to on (count 1), banner to off (count 0). Example:
        // {"bannerTargetReadyCount": 2} alone turns banner keep-ready on.
        int rewardedTargetCount = strategyConfig.optInt("rewardedTargetReadyCount", 1);
        config.setKeepReady(StrategyAdType.REWARDED, strategyConfig.optBoolean("keepReadyRewarded", rewardedTargetCount > 0));
        int interstitialTargetCount = strategyConfig.optInt("interstitialTargetReadyCount", 1);
        config.setKeepReady(StrategyAdType.INTERSTITIAL, strategyConfig.optBoolean("keepReadyInterstitial", interstitialTargetCount > 0));
        int bannerTargetCount = strategyConfig.optInt("bannerTargetReadyCount", 0);
        config.setKeepReady(StrategyAdType.BANNER, strategyConfig.optBoolean("keepReadyBanner", bannerTargetCount > 0));
        return config;
    }

    /**
     * Picks the entry with the largest day not above days used; the >= lets a later duplicate day
     * win. Example: days [0, 3, 7], cd [30, 60, 120] and 5 days used give day 3, 60 s, so an
     * interstitial that finished 40 s ago is still cooling. With days used below every entry the
     * cooldown is 0 and the result is false.
     */
    private boolean isInterstitialCoolingDown() {
        CooldownSchedule schedule = cooldownSchedule;
        if (schedule == null || lastInterstitialShownAt == 0L) {
            return false;
        }
        long daysUsed = daysSinceFirstLaunch();
        long cooldownSeconds = 0L;
        long matchedDay = -1L;
        for (int i = 0; i < schedule.days.length; i++) {
            if (schedule.days[i] <= daysUsed && schedule.days[i] >= matchedDay) {
                matchedDay = schedule.days[i];
                cooldownSeconds = schedule.cooldowns[i];
            }
        }
        // Schedule values are seconds.
        long cooldownMs = cooldownSeconds * 1000L;
        // elapsedRealtime keeps counting through wall-clock changes, while the day count above
        // uses wall-clock time.
        return SystemClock.elapsedRealtime() - lastInterstitialShownAt < cooldownMs;
    }

    /**
     * socExpOff always skips; a blocked previous exit skips only under the new strategy, but its
     * reason is recorded and reported either way.
     */
    private boolean skipInitialization(AdStrategyConfig strategy) {
        this.startupBlockReason = null;
        boolean forceOff = strategy.isSocExpOff();
        boolean shouldSkip = forceOff;
        if (strategy.isPreviousExitGuardEnabled()) {
            PreviousExitChecker.Result previousExitDecision =
                PreviousExitChecker.check(activity, strategy.getPreviousExitMaxAgeMs());
            if (previousExitDecision.isBlocked()) {
                this.startupBlockReason = previousExitDecision.getReason();
                // OR-ing keeps a skip already forced by socExpOff.
                shouldSkip |= isNewStrategy();
            }
        }
        if (!shouldSkip) {
            return false;
        }

        Log.w(LOG_TAG,
            "skip ad initialization, forceOff=" + forceOff
                + ", reason=" + startupBlockReason);
        selectedNetwork = "none";
        rewardedController.setNetwork(selectedNetwork);
        interstitialController.setNetwork(selectedNetwork);
        bannerController.setNetwork(selectedNetwork);

        // A previous-exit reason takes precedence; otherwise only forceOff produces "soc_exp_off",
        // so with neither no reason is reported.
        String reason = startupBlockReason != null
            ? startupBlockReason
            : forceOff ? "soc_exp_off" : null;
        HashMap<String, Object> initEvent = new HashMap<>();
        initEvent.put("flow_seq", "01");
        initEvent.put("ad_network", selectedNetwork);
        initEvent.put("ad_strategy_group", strategyGroup);
        if (reason != null) {
            initEvent.put("startup_block_reason", reason);
        }
        eventLogger.logEvent("sdk_ads_init", "common", "sdk", initEvent, true);

        // Marks startup finished and sends both flow events here, because no network will call
        // onMediationInitialized.
        initialized = true;
        HashMap<String, Object> completeEvent = new HashMap<>();
        completeEvent.put("flow_seq", "02");
        completeEvent.put("ad_network", selectedNetwork);
        completeEvent.put("ad_strategy_group", strategyGroup);
        if (reason != null) {
            completeEvent.put("startup_block_reason", reason);
        }
        eventLogger.logEvent("sdk_ads_complete", "common", "sdk", completeEvent, true);
        eventLogger.onInited();
        return true;
    }

    /**
     * Parallel arrays of equal length, day thresholds and cooldown seconds; the private
     * constructor means only parseInterCooldown builds one.
     */
    public static final class CooldownSchedule {
        private final long[] days;
        private final long[] cooldowns;

        private CooldownSchedule(long[] days, long[] cooldowns) {
            this.days = days;
            this.cooldowns = cooldowns;
        }
    }
}
