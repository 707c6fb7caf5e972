/*
 * Declares the game-facing ad API: init with an activity, tracker, options, an event logger and a
 * debug flag. Then per-type load, readiness, value and show, a banner show with a retry count, a
 * config hook and lifecycle hooks.
 */
package adapi;

import android.app.Activity;

import com.norvomex.base.track.EventTracker;

import options.AdOptions;

/**
 * The ads as the game calls them.
 */
public interface AdManager {
    void init(Activity activity, EventTracker tracker, AdOptions tracks, AdEventLogger eventLogger, boolean isDebugMode);

    void loadAd(AdType type);

    boolean isAdReady(AdType type);

    float getReadyAdValue(AdType type);

    boolean canShowInterstitial();

    void showAd(AdType type, String placement, String features, String flag);

    void showBanner(int retryCount, String placement, String features, String flag);

    void onConfigChanged(String exp);

    void onResume();

    void onPause();

    void onDestroy();
}
