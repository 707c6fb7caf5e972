/*
 * Keeps all ad state in static fields, so there is one router per process. setupNetworks runs
 * first: it resets everything, stores the controllers and reads the unit specs. prepare turns the
 * specs into adapters once the networks are up. load starts adapters and onLoadEnded tracks
 * rounds: a failed adapter is skipped until one of its type succeeds or all have failed, and round
 * results go to the MediationLoader when one is set.
 */
package com.norvomex.ads;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import adapi.AdType;

/**
 * The ad units of the running experiment, per ad type ({"banner": [{"platform": "max",
 * "unit": "id"}], "interstitial": [...], "rewarded": [...]}): loads them (in parallel, or one at a
 * time in serial mode), finds the best ready ad and shows it.
 */
public final class AdRouter {
    private static final String TAG = "AdRouter";
    private static Activity activity;
    /**
     * In serial mode load starts at most one adapter of a type, and the next only after the
     * running one fails.
     */
    private static boolean serial;
    /**
     * Optional; when null, each show reloads its type itself and banners are never held back.
     */
    private static MediationLoader loader;
    /**
     * Banner load rounds still allowed by showBanner; a nonzero value means a banner is shown as
     * soon as one loads.
     */
    private static int bannerRetries;
    /**
     * Per type, {platform, unit id} pairs in config order; filled by setupNetworks and read by
     * prepare.
     */
    private static final Map<AdType, List<String[]>> unitSpecs = new EnumMap<>(AdType.class);
    private static final Map<AdType, List<AdAdapter>> units = new EnumMap<>(AdType.class);
    private static final Map<AdType, AdTypeController> controllers = new EnumMap<>(AdType.class);
    /**
     * Adapters with a load in flight; a load callback counts only if its adapter is still in this
     * set.
     */
    private static final Set<AdAdapter> loading = new HashSet<>();
    /**
     * Adapters that failed in the current round of their type; load skips them so each round tries
     * an adapter once.
     */
    private static final Set<AdAdapter> failedThisRound = new HashSet<>();

    private AdRouter() {
    }

    /** Reads the experiment's ad units and returns the platforms they name. */
    public static Set<String> setupNetworks(Activity act, JSONObject adsConfig, AdTypeController banner,
                                            AdTypeController interstitial, AdTypeController rewarded, boolean serialMode) {
        // Earlier adapters and specs are dropped first so a second setup does not mix old and new;
        // the loader reference is kept.
        destroy();
        activity = act;
        serial = serialMode;
        controllers.put(AdType.BANNER, banner);
        controllers.put(AdType.INTERSTITIAL, interstitial);
        controllers.put(AdType.REWARDED, rewarded);
        Set<String> platforms = new LinkedHashSet<>();
        for (AdType type : AdType.values()) {
            List<String[]> specs = new ArrayList<>();
            // REWARDED reads the key "rewarded"; a missing key leaves the type with an empty list.
            JSONArray array = adsConfig.optJSONArray(type.name().toLowerCase());
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject unit = array.optJSONObject(i);
                // Entries without a platform are skipped and a missing unit id becomes the empty
                // string. The set drops repeated platforms but keeps first-seen order.
                if (unit != null && !unit.optString("platform").isEmpty()) {
                    platforms.add(unit.optString("platform"));
                    specs.add(new String[]{unit.optString("platform"), unit.optString("unit")});
                }
            }
            unitSpecs.put(type, specs);
        }
        return platforms;
    }

    /** The networks are up: creates the ad units of the platforms that have a network class. */
    public static void prepare(String data) {
        for (Map.Entry<AdType, List<String[]>> entry : unitSpecs.entrySet()) {
            // Types already built are left alone, so calling prepare again creates no duplicate
            // adapters.
            if (units.containsKey(entry.getKey())) {
                continue;
            }
            List<AdAdapter> adapters = new ArrayList<>();
            for (String[] spec : entry.getValue()) {
                NetworkInitializer network = NetworkInitializerFactory.create(spec[0]);
                // A platform with no network class is dropped, so a type can end up with fewer
                // adapters than specs, or none.
                if (network != null) {
                    adapters.add(network.createAdapter(entry.getKey(), spec[1]));
                }
            }
            units.put(entry.getKey(), adapters);
        }
    }

    public static void setMediationLoader(MediationLoader mediationLoader) {
        loader = mediationLoader;
    }

    public static void load(AdType type, String data) {
        List<AdAdapter> adapters = units.get(type);
        if (adapters == null || (type == AdType.BANNER && loader != null && !loader.canLoadBanner())) {
            return;
        }
        for (AdAdapter adapter : adapters) {
            if (adapter.isReady() || failedThisRound.contains(adapter)) {
                continue;
            }
            if (loading.contains(adapter)) {
                // In serial mode one running load blocks the whole type; in parallel mode the
                // other adapters still start.
                if (serial) {
                    return;
                }
                continue;
            }
            if (AdDebugTools.isEnabled()) {
                Log.d(TAG, "load " + type);
            }
            // Marked before load is called so that a listener firing at once, inside load, is
            // still counted by onLoadEnded.
            loading.add(adapter);
            adapter.load(activity, new AdAdapter.LoadListener() {
                @Override
                public void onLoaded(AdAdapter loaded) {
                    onLoadEnded(type, loaded, null);
                }

                @Override
                public void onFailed(AdAdapter failed, AdAdapter.Failure failure) {
                    onLoadEnded(type, failed, failure);
                }
            });
            // Example in serial mode with adapters A, B and C where A is ready: B starts and the
            // loop ends, and C is tried only after B fails.
            if (serial) {
                return;
            }
        }
    }

    private static void onLoadEnded(AdType type, AdAdapter adapter, AdAdapter.Failure failure) {
        List<AdAdapter> adapters = units.get(type);
        // Stray or repeated callbacks, and those arriving after destroy cleared the set, are
        // ignored.
        if (!loading.remove(adapter) || adapters == null) {
            return;
        }
        if (failure == null) {
            failedThisRound.removeAll(adapters);
            if (loader != null) {
                loader.onLoaded(type);
            }
            if (type == AdType.BANNER && bannerRetries > 0) {
                bannerRetries = 0;
                show(AdType.BANNER);
            }
            return;
        }
        failedThisRound.add(adapter);
        if (serial) {
            load(type, null);
        }
        // The round stays open while another adapter is ready or loading, which in serial mode
        // includes the one just started above.
        for (AdAdapter other : adapters) {
            if (other.isReady() || loading.contains(other)) {
                return;
            }
        }
        // Every adapter failed, so the round closes and the loader gets the last failure's kind,
        // which picks its retry delay.
        failedThisRound.removeAll(adapters);
        if (loader != null) {
            loader.onLoadFailed(type, failure);
        }
        // Each failed round uses up one retry. With showBanner(3), the first failure leaves 2 and
        // reloads, the second leaves 1 and reloads, and the third leaves 0 and stops.
        if (type == AdType.BANNER && bannerRetries > 0 && --bannerRetries > 0) {
            load(AdType.BANNER, null);
        }
    }

    public static boolean isReady(AdType type) {
        return getReadyAd(type) != null;
    }

    /** The ready ad of the type with the highest value, or null. */
    public static AdAdapter getReadyAd(AdType type) {
        AdAdapter best = null;
        // On equal values the earlier adapter in config order is kept, since only a strictly
        // higher value replaces the best.
        for (AdAdapter adapter : units.getOrDefault(type, new ArrayList<>())) {
            if (adapter.isReady() && (best == null || adapter.getValue() > best.getValue())) {
                best = adapter;
            }
        }
        return best;
    }

    public static void show(AdType type) {
        AdAdapter ad = getReadyAd(type);
        if (ad == null) {
            return;
        }
        AdTypeController controller = controllers.get(type);
        // Read before the show, so the report carries the value the ad was chosen with.
        double value = ad.getValue();
        ad.show(activity, (success, code, message) -> {
            if (success) {
                AdEventReporter.get().onShown(type, value);
            }
            if (controller != null) {
                controller.onShowFinished(success, code, controller.features, controller.flag, message);
            }
            // Without a loader the type is reloaded right after each show; with one, its ticks and
            // retries do the reloading.
            if (loader == null) {
                load(type, null);
            }
        });
    }

    /** Shows a banner; when none is ready, loads one and shows it, over up to retryCount loads. */
    public static void showBanner(int retryCount) {
        if (isReady(AdType.BANNER)) {
            show(AdType.BANNER);
        } else if (retryCount > 0) {
            bannerRetries = retryCount;
            load(AdType.BANNER, null);
        }
    }

    /** Back in front: the loader ticks now; without one, the full-screen types are reloaded. */
    public static void resume() {
        if (loader != null) {
            loader.tick();
        } else {
            load(AdType.INTERSTITIAL, null);
            load(AdType.REWARDED, null);
        }
    }

    /** The config changed: every type without a ready ad loads again. */
    public static void refresh() {
        for (AdType type : AdType.values()) {
            load(type, null);
        }
    }

    public static void destroy() {
        // Adapters are destroyed before the maps are cleared; serial mode and the loader keep
        // their values.
        for (List<AdAdapter> adapters : units.values()) {
            for (AdAdapter adapter : adapters) {
                adapter.destroy();
            }
        }
        units.clear();
        unitSpecs.clear();
        controllers.clear();
        loading.clear();
        failedThisRound.clear();
        bannerRetries = 0;
        activity = null;
    }
}
