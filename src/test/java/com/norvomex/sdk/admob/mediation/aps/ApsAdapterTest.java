/*
 * Robolectric tests load banner and interstitial ads through ApsAdapter, as mediation does, and
 * check what its callbacks report. Each load gets a configuration whose server bundle holds JSON
 * under "parameter" with "appId", "adId" and optionally "width" and "height". One Recorder serves
 * as both the load callback and the loaded ad's event callback, writing load outcomes and ad
 * events into events and keeping the loaded ad in loaded. Each load helper idles the main looper
 * so posted work finishes before the test checks the lists.
 */
package com.norvomex.sdk.admob.mediation.aps;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ApsAdapterTest {
    /**
     * A random UUID, because ids that are not UUIDs fail with code 5.
     */
    private static final String SLOT = UUID.randomUUID().toString();
    private final Context ctx = ApplicationProvider.getApplicationContext();
    private final List<String> events = new ArrayList<>();
    private final List<Object> loaded = new ArrayList<>();

    /** Records what mediation hears: the load's outcome and the loaded ad's events. */
    private class Recorder<A> implements MediationAdLoadCallback<A, Object>, MediationBannerAdCallback,
            MediationInterstitialAdCallback {
        @Override
        public Object onSuccess(A ad) {
            loaded.add(ad);
            events.add("loaded");
            // Returning the recorder makes it the ad's event callback, so later clicks and
            // impressions land in the same events list.
            return this;
        }

        @Override
        public void onFailure(AdError error) {
            // Failures are recorded as "code message", for example "113 invalid adunit id".
            events.add(error.getCode() + " " + error.getMessage());
        }

        @Override
        public void reportAdClicked() {
            events.add("clicked");
        }

        @Override
        public void reportAdImpression() {
            events.add("impression");
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdLeftApplication() {
            events.add("left");
        }
    }

    private static Bundle parameter(String json) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", json);
        return bundle;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadBanner(Context context, String json) {
        // Raw types are used because Recorder's type parameters do not match the callback types
        // that loadBannerAd expects.
        MediationAdLoadCallback callback = new Recorder<MediationBannerAd>();
        new ApsAdapter().loadBannerAd(new MediationBannerAdConfiguration(context, parameter(json)), callback);
        // Runs work posted to the main thread so the load result is recorded before the method
        // returns.
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadInterstitial(Context context, String json) {
        MediationAdLoadCallback callback = new Recorder<MediationInterstitialAd>();
        new ApsAdapter().loadInterstitialAd(new MediationInterstitialAdConfiguration(context, parameter(json)), callback);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bannerBidRendersAndReportsItsEvents() {
        loadBanner(ctx, "{\"appId\":\"app\",\"adId\":\"" + SLOT + "\",\"width\":300,\"height\":250}");
        // A banner reports its impression as soon as it loads.
        assertEquals(List.of("loaded", "impression"), events);
        CustomBannerLoader loader = (CustomBannerLoader) loaded.get(0);
        View view = loader.getView();
        assertTrue(view instanceof DTBAdView);
        // The banner view's minimum size is taken from the configured width and height.
        assertEquals(300, view.getMinimumWidth());
        assertEquals(250, view.getMinimumHeight());
        view.performClick();
        ((DTBAdBannerListener) loader).onAdClosed(view);
        assertEquals(List.of("loaded", "impression", "clicked", "closed"), events);
    }

    @Test
    public void bannerFailuresCarryTheirCodes() {
        loadBanner(ctx, "{\"adId\":\"" + SLOT + "\"}");
        loadBanner(ctx, "{\"appId\":\"app\",\"adId\":\"\"}");
        loadBanner(ctx, "{\"appId\":\"app\",\"adId\":\"not-a-slot\"}");
        loadBanner(ctx, "{\"appId\":\"app\",\"adId\":\"" + SLOT + "\",\"width\":100,\"height\":100}");
        loadBanner(null, "{\"appId\":\"app\",\"adId\":\"" + SLOT + "\"}");
        // Missing appId gives 112, an empty adId 113, a non-UUID id 5, a 100x100 size "no fill"
        // with code 3, and a null context 0.
        assertEquals(List.of("112 invalid app id", "113 invalid adunit id",
                "5 invalid slot uuid: not-a-slot", "3 no fill for 100x100", "0 render failed"), events);
    }

    @Test
    public void interstitialLoadsShowsAndFails() {
        loadInterstitial(ctx, "{\"appId\":\"app\",\"adId\":\"" + SLOT + "\"}");
        assertEquals(List.of("loaded"), events);
        ((CustomInterstitialLoader) loaded.get(0)).showAd(ctx);
        // An interstitial reports nothing but "loaded" until showAd, which then reports opened
        // followed by impression.
        assertEquals(List.of("loaded", "opened", "impression"), events);

        events.clear();
        loadInterstitial(ctx, "{\"adId\":\"" + SLOT + "\"}");
        loadInterstitial(ctx, "{\"appId\":\"app\",\"adId\":\"\"}");
        loadInterstitial(ctx, "{\"appId\":\"app\",\"adId\":\"bad\"}");
        loadInterstitial(null, "{\"appId\":\"app\",\"adId\":\"" + SLOT + "\"}");
        // Interstitials fail with the same codes as banners for each bad parameter and for a null
        // context.
        assertEquals(List.of("112 invalid app id", "113 invalid adunit id", "5 invalid slot uuid: bad",
                "0 render failed"), events);
    }
}
