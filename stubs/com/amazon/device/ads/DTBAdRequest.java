/*
 * Stand-in for Amazon APS (an ad service, not rebuilt): a bid request. It
 * answers from its input: a request without a registered app or with a slot id that is not a
 * UUID fails, a banner size APS does not sell gets no fill, anything else gets a bid.
 */
package com.amazon.device.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class DTBAdRequest {
    private final DTBAdNetworkInfo network;
    private DTBAdSize size;

    public DTBAdRequest(DTBAdNetworkInfo network) {
        this.network = network;
    }

    public void setSizes(DTBAdSize size) {
        this.size = size;
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> answer(callback));
    }

    private void answer(DTBAdCallback callback) {
        if (AdRegistration.appId == null) {
            callback.onFailure(new AdError(AdError.ErrorCode.INTERNAL_ERROR, "APS is not registered"));
            return;
        }
        try {
            UUID.fromString(size.slotUuid);
        } catch (IllegalArgumentException e) {
            callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "invalid slot uuid: " + size.slotUuid));
            return;
        }
        boolean interstitial = size instanceof DTBAdSize.DTBInterstitialAdSize;
        String dims = size.width + "x" + size.height;
        if (!interstitial && !dims.equals("320x50") && !dims.equals("300x250") && !dims.equals("728x90")) {
            callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "no fill for " + dims));
            return;
        }
        Bundle bid = new Bundle();
        bid.putString("bid_id", UUID.randomUUID().toString());
        bid.putString("slot_uuid", size.slotUuid);
        bid.putString("network", network.network.name());
        bid.putInt("width", size.width);
        bid.putInt("height", size.height);
        callback.onSuccess(new DTBAdResponse(bid));
    }
}
