/* Stand-in for Google Mobile Ads (an ad service, not rebuilt): a custom network's banner. */
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
