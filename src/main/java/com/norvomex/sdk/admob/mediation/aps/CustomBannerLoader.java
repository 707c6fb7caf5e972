/*
 * Adapts a DTB bid to a mediation banner in two asynchronous stages. loadAd reads the ad unit and
 * size from the server parameter JSON and sends a bid request. onSuccess then renders the returned
 * bundle into a DTBAdView whose listener methods report back here. Success reaches the mediation
 * layer only from onAdLoaded, and the callback it returns is used to forward later view events;
 * failures from parsing, bidding or rendering all go to the load callback with an error code.
 */
package com.norvomex.sdk.admob.mediation.aps;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdView;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import org.json.JSONObject;

public class CustomBannerLoader implements MediationBannerAd, DTBAdCallback, DTBAdBannerListener {
    @NonNull
    private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback;
    @NonNull
    private final MediationBannerAdConfiguration adConfiguration;
    /**
     * Null until onAdLoaded, so the forwarding methods drop any event that comes before a
     * successful load.
     */
    private MediationBannerAdCallback mediationBannerAdCallback;
    /**
     * Built in onSuccess; getView hands this same instance to the mediation layer.
     */
    private DTBAdView dtbAdView;

    public CustomBannerLoader(@NonNull MediationBannerAdConfiguration adConfiguration, @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        this.adConfiguration = adConfiguration;
        this.callback = callback;
    }

    @NonNull
    @Override
    public View getView() {
        return dtbAdView;
    }

    public void loadAd() {
        Context mContext = adConfiguration.getContext();
        String appId = null;
        String adId = null;
        // The 320 by 50 default stays when a key is absent or not an int, so a JSON width of 300
        // with no height gives a 300 by 50 request.
        int width = 320;
        int height = 50;
        try {
            // Any exception here, such as a missing parameter entry or malformed JSON, is
            // swallowed and leaves appId null, which reports error 112. A missing adId makes
            // getString throw before appId is read, so that case also reports 112, not 113.
            String param = adConfiguration.getServerParameters().getString("parameter");
            JSONObject json = new JSONObject(param);
            adId = json.getString("adId");
            appId = json.optString("appId");
            if (json.has("width")) {
                width = json.optInt("width", 320);
            }
            if (json.has("height")) {
                height = json.optInt("height", 50);
            }
        } catch (Exception ignore) {}
        // optString gives an empty string for an absent appId, so this check catches it too; 113
        // is reached only when adId is present but empty.
        if (appId != null && !appId.isEmpty()) {
            // Registration runs before the ad unit check, so it happens even when the request then
            // fails.
            AdRegistration.getInstance(appId, mContext);
            if (adId != null && !adId.isEmpty()) {
                DTBAdNetworkInfo adNetwork = new DTBAdNetworkInfo(DTBAdNetwork.ADMOB);
                DTBAdRequest loader = new DTBAdRequest(adNetwork);
                loader.setSizes(new DTBAdSize(width, height, adId));
                loader.loadAd(this);
            } else {
                callback.onFailure(new AdError(113, "invalid adunit id", "Aps"));
            }
        } else {
            callback.onFailure(new AdError(112, "invalid app id", "Aps"));
        }
    }

    @Override
    public void onAdClicked(View banner) {
        if (mediationBannerAdCallback != null) {
            mediationBannerAdCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdClosed(View banner) {
        if (mediationBannerAdCallback != null) {
            mediationBannerAdCallback.onAdClosed();
        }
    }

    @Override
    public void onAdFailed(View banner) {
        // A render-stage failure, after a bid was won, is reported as no fill.
        callback.onFailure(new AdError(102, "no fill", "Aps"));
    }

    @Override
    public void onAdLeftApplication(View banner) {
        // Callback for the ad view that is triggered when banner ad leaves the application
        if (mediationBannerAdCallback != null) {
            mediationBannerAdCallback.onAdLeftApplication();
        }
    }

    @Override
    public void onAdLoaded(View banner) {
        // Callback for the ad view that is triggered when a banner ad is loaded
        mediationBannerAdCallback = callback.onSuccess(this);
    }

    @Override
    public void onAdOpen(View banner) {
        if (mediationBannerAdCallback != null) {
            mediationBannerAdCallback.onAdOpened();
        }
    }

    @Override
    public void onFailure(@NonNull com.amazon.device.ads.AdError adError) {
        // The SDK's error code is passed as its enum ordinal, so the number follows the enum's
        // declaration order.
        callback.onFailure(new AdError(adError.getCode().ordinal(), adError.getMessage(), "Aps"));
    }

    @Override
    public void onImpressionFired(View banner) {
        if (mediationBannerAdCallback != null) {
            mediationBannerAdCallback.reportAdImpression();
        }
    }

    @Override
    public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
        try {
            Bundle bundle = dtbAdResponse.getRenderingBundle();
            // This object is the view's listener, so render results come back in onAdLoaded or
            // onAdFailed; any exception while building the view reports code 0.
            DTBAdView adView = new DTBAdView(adConfiguration.getContext(), this);
            dtbAdView = adView;
            fetchAd(bundle, adView);
        } catch (Exception error) {
            callback.onFailure(new AdError(0, "render failed", "Aps"));
        }
    }

    private void fetchAd (Bundle apsBundle, DTBAdView adView) {
        adView.fetchAd(apsBundle, null);
    }
}
