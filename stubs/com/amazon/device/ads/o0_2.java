/* Stand-in for Amazon APS (an ad service, not rebuilt): the network info of a request, by its shrunk name. */
package com.amazon.device.ads;

public final class o0_2 {
    final n0_2 network;

    public o0_2(n0_2 network) {
        this.network = network;
    }
}
