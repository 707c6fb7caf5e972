/* Stand-in for Google Mobile Ads (an ad service, not rebuilt): a custom network's interstitial. */
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
