/*
 * Mediation calls into this adapter for the custom network. Each load request gets a fresh loader
 * built from that request's configuration and callback, so no state is shared between loads.
 */
package com.norvomex.sdk.admob.mediation.aps;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

/**
 * The custom network's adapter through which mediation starts APS banner and interstitial loads.
 */
public class ApsAdapter extends Adapter {
    @Override
    public void loadBannerAd(MediationBannerAdConfiguration configuration,
                             MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        // The adapter keeps no reference to the loader or the callback; both go to
        // CustomBannerLoader, which is started at once.
        new CustomBannerLoader(configuration, callback).loadAd();
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
                                   MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        // Same hand-off for interstitials, with CustomInterstitialLoader.
        new CustomInterstitialLoader(configuration, callback).loadAd();
    }
}
