/* Stand-in for Google Mobile Ads (an ad service, not rebuilt): what a loaded interstitial reports its events to. */
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdCallback {
    void reportAdClicked();

    void reportAdImpression();

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
