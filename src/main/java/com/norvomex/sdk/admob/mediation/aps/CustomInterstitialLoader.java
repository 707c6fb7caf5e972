/*
 * Loads an interstitial through the DTB SDK for the mediation layer. loadAd parses the ad unit and
 * app id from the server parameter JSON and requests a bid with the interstitial size. onSuccess
 * builds a DTBAdInterstitial from the rendering bundle, and onAdLoaded reports success. showAd
 * depends on that order, since the interstitial exists only after onSuccess has run, and lifecycle
 * events are forwarded only once the success callback is stored.
 */
package com.norvomex.sdk.admob.mediation.aps;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import org.json.JSONObject;

public class CustomInterstitialLoader implements MediationInterstitialAd, DTBAdCallback, DTBAdInterstitialListener {

    /**
     * Holds what callback.onSuccess returns in onAdLoaded; null before that, so earlier events are
     * ignored.
     */
    private MediationInterstitialAdCallback mediationInterstitialAdLoadCallback;
    @NonNull
    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback;
    @NonNull
    private final MediationInterstitialAdConfiguration adConfiguration;
    /**
     * Assigned in onSuccess and used by showAd.
     */
    private DTBAdInterstitial interstitialAd;

    public CustomInterstitialLoader(@NonNull MediationInterstitialAdConfiguration adConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        this.adConfiguration = adConfiguration;
        this.callback = callback;
    }

    public void loadAd() {
        Context mContext = adConfiguration.getContext();
        String appId = null;
        String adId = null;
        try {
            // Exceptions here are swallowed, whether from a missing parameter entry, bad JSON or a
            // missing adId key. A missing adId throws before appId is read, so it is reported as
            // error 112.
            String param = adConfiguration.getServerParameters().getString("parameter");
            JSONObject json = new JSONObject(param);
            adId = json.getString("adId");
            appId = json.optString("appId");
        } catch (Exception ignore) {}
        // An absent appId comes back from optString as empty and fails here with 112; with a valid
        // appId, only an empty adId string leads to 113.
        if (appId != null && !appId.isEmpty()) {
            // The app id is registered before the ad unit is validated.
            AdRegistration.getInstance(appId, mContext);
            if (adId != null && !adId.isEmpty()) {
                DTBAdNetworkInfo adNetwork = new DTBAdNetworkInfo(DTBAdNetwork.ADMOB);
                DTBAdRequest loader = new DTBAdRequest(adNetwork);
                // No width or height is read, because the interstitial size carries only the ad
                // unit id.
                loader.setSizes(new DTBAdSize.DTBInterstitialAdSize(adId));
                loader.loadAd(this);
            } else {
                callback.onFailure(new AdError(113, "invalid adunit id", "Aps"));
            }
        } else {
            callback.onFailure(new AdError(112, "invalid app id", "Aps"));
        }
    }

    @Override
    public void onAdClicked(View ad) {
        if (mediationInterstitialAdLoadCallback != null) {
            mediationInterstitialAdLoadCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdClosed(View ad) {
        // Callback for the ad view that is triggered when an interstitial ad is closed
        if (mediationInterstitialAdLoadCallback != null) {
            mediationInterstitialAdLoadCallback.onAdClosed();
        }
    }

    @Override
    public void onAdFailed(View ad) {
        // Called when the fetched interstitial fails to render, and reported as no fill with code
        // 102.
        callback.onFailure(new AdError(102, "no fill", "Aps"));
    }

    @Override
    public void onAdLeftApplication(View ad) {
        // Callback for the ad view that is triggered when  ad leaves the application
        if (mediationInterstitialAdLoadCallback != null) {
            mediationInterstitialAdLoadCallback.onAdLeftApplication();
        }
    }

    @Override
    public void onAdLoaded(View ad) {
        // Callback for the ad view that is triggered when an interstitial ad is loaded
        mediationInterstitialAdLoadCallback = callback.onSuccess(this);
    }

    @Override
    public void onAdOpen(View ad) {
        if (mediationInterstitialAdLoadCallback != null) {
            mediationInterstitialAdLoadCallback.onAdOpened();
        }
    }

    @Override
    public void onFailure(@NonNull com.amazon.device.ads.AdError adError) {
        // The numeric code is the ordinal of the SDK's error code enum.
        callback.onFailure(new AdError(adError.getCode().ordinal(), adError.getMessage(), "Aps"));
    }

    @Override
    public void onImpressionFired(View adView) {
        if (mediationInterstitialAdLoadCallback != null) {
            mediationInterstitialAdLoadCallback.reportAdImpression();
        }
    }

    @Override
    public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
        try {
            Bundle bundle = dtbAdResponse.getRenderingBundle();
            // The local shadows the field, so the explicit this assignment is what lets showAd
            // reach the ad later; render results return here through onAdLoaded or onAdFailed.
            DTBAdInterstitial interstitialAd = new DTBAdInterstitial(adConfiguration.getContext(), this);
            this.interstitialAd = interstitialAd;
            fetchAd(bundle, interstitialAd);
        } catch (Exception error) {
            // Any exception while building or fetching is reported as code 0.
            callback.onFailure(new AdError(0, "render failed", "Aps"));
        }
    }

    @Override
    public void showAd(@NonNull Context context) {
        // The context argument is unused, and the ad built in onSuccess is the one shown.
        interstitialAd.show();
    }

    private void fetchAd(Bundle apsBundle, DTBAdInterstitial interstitialAd) {
        interstitialAd.fetchAd(apsBundle);
    }
}
