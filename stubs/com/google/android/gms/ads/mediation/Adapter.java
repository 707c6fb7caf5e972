/* Stand-in for Google Mobile Ads (an ad service, not rebuilt): the contract through which mediation starts a custom network's loads. */
package com.google.android.gms.ads.mediation;

public abstract class Adapter {
    public abstract void loadBannerAd(MediationBannerAdConfiguration configuration,
                                      MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback);

    public abstract void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
                                            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback);
}
