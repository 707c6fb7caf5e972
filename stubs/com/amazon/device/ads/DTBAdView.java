/*
 * Stand-in for Amazon APS (an ad service, not rebuilt): the banner view. It renders a bid's
 * bundle and reports to its listener; a click on it is the ad's click.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;

import android.os.Bundle;

public class DTBAdView extends FrameLayout {
    private final DTBAdBannerListener listener;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
        setOnClickListener(v -> listener.onAdClicked(this));
    }

    /** Renders the bid. */
    public void fetchAd(Bundle bid, String extras) {
        if (bid.getString("bid_id") == null) {
            listener.onAdFailed(this);
            return;
        }
        setMinimumWidth(bid.getInt("width"));
        setMinimumHeight(bid.getInt("height"));
        listener.onAdLoaded(this);
        listener.onImpressionFired(this);
    }
}
