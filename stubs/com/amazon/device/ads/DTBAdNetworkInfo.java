/* Stand-in for Amazon APS (an ad service, not rebuilt): the network info of a request. */
package com.amazon.device.ads;

public final class DTBAdNetworkInfo {
    final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }
}
