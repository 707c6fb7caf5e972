/* Stand-in for Google Mobile Ads (an ad service, not rebuilt): what a loaded banner reports its events to. */
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback {
    void reportAdClicked();

    void reportAdImpression();

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
