/* Stand-in for Amazon APS (an ad service, not rebuilt): what a bid request answers. */
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse response);
}
