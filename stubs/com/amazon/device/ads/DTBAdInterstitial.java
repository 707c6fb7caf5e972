/*
 * Stand-in for Amazon APS (an ad service, not rebuilt): the interstitial. It
 * loads a bid's bundle and, shown, reports its opening and impression to its listener.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class DTBAdInterstitial {
    private final DTBAdInterstitialListener listener;
    private final View view;

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
        this.listener = listener;
        this.view = new View(context);
    }

    /** Loads the bid. */
    public void fetchAd(Bundle bid) {
        if (bid.getString("bid_id") == null) {
            listener.onAdFailed(view);
        } else {
            listener.onAdLoaded(view);
        }
    }

    public void show() {
        listener.onAdOpen(view);
        listener.onImpressionFired(view);
    }
}
