package com.norvomex.sdk.admob.mediation.aps;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.b_2;
import com.amazon.device.ads.c_2;
import com.amazon.device.ads.h_2;
import com.amazon.device.ads.n0_2;
import com.amazon.device.ads.o0_2;
import com.amazon.device.ads.s0_2;
import com.amazon.device.ads.t0_2;
import com.amazon.device.ads.u0_2;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import org.json.JSONObject;

/**
 * Adapts one interstitial load to mediation. The same object is the mediated ad, the bid request
 * listener and the listener for the interstitial.
 */
public class CustomInterstitialLoader implements MediationInterstitialAd, DTBAdCallback, DTBAdInterstitialListener {

    private MediationInterstitialAdCallback mediationInterstitialAdLoadCallback;
    @NonNull
    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback;
    @NonNull
    private final MediationInterstitialAdConfiguration adConfiguration;
    private h_2 interstitialAd;

    public CustomInterstitialLoader(@NonNull MediationInterstitialAdConfiguration adConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        this.adConfiguration = adConfiguration;
        this.callback = callback;
    }

    public void loadAd() {
        Context mContext = adConfiguration.getContext();
        String appId = null;
        String adId = null;
        // Parse errors are swallowed. A missing "adId" throws before appId is read, so the failure
        // reported is "invalid app id" (112).
        try {
            String param = adConfiguration.getServerParameters().getString("parameter");
            JSONObject json = new JSONObject(param);
            adId = json.getString("adId");
            // An absent "appId" yields "", which the check below rejects.
            appId = json.optString("appId");
        } catch (Exception ignore) {}
        // The app id is checked before the ad unit id, so 112 takes precedence over 113.
        if (appId != null && !appId.isEmpty()) {
            c_2.c(mContext, appId);
            if (adId != null && !adId.isEmpty()) {
                o0_2 adNetwork = new o0_2(n0_2.ADMOB);
                s0_2 loader = new s0_2(adNetwork);
                // Unlike the banner, no width or height is parsed; only the ad id is passed.
                loader.setSizes(new u0_2.a_2(adId));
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
    public void onFailure(@NonNull b_2 adError) {
        String message = adError.b;
        // The mediation code is the ordinal of the error's enum, and the message is passed
        // unchanged.
        callback.onFailure(new AdError(adError.a.ordinal(), adError.b, "Aps"));
    }

    @Override
    public void onImpressionFired(View adView) {
        if (mediationInterstitialAdLoadCallback != null) {
            mediationInterstitialAdLoadCallback.reportAdImpression();
        }
    }

    @Override
    public void onSuccess(@NonNull t0_2 dtbAdResponse) {
        try {
            Bundle bundle = dtbAdResponse.h();
            // This object is the interstitial's listener, so its events come back here.
            h_2 interstitialAd = new h_2(adConfiguration.getContext(), this);
            this.interstitialAd = interstitialAd;
            doMagic(bundle, interstitialAd);
        } catch (Exception error) {
            // Any exception during creation or rendering is reported as code 0.
            callback.onFailure(new AdError(0, "render failed", "Aps"));
        }
    }

    @Override
    public void showAd(@NonNull Context context) {
        interstitialAd.show();
    }

    private void doMagic(Bundle apsBundle, h_2 interstitialAd) {
        interstitialAd.a(apsBundle);
    }
}
