/* Stand-in for Amazon APS (an ad service, not rebuilt): what a rendered banner reports. */
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdBannerListener {
    void onAdLoaded(View ad);

    void onAdFailed(View ad);

    void onAdClicked(View ad);

    void onAdOpen(View ad);

    void onAdClosed(View ad);

    void onAdLeftApplication(View ad);

    void onImpressionFired(View ad);
}
