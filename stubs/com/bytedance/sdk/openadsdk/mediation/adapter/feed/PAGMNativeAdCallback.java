/* Stand-in for Pangle (an ad service, not rebuilt): what a native ad reports. */
package com.bytedance.sdk.openadsdk.mediation.adapter.feed;

public interface PAGMNativeAdCallback {
    void onAdClicked();
}
