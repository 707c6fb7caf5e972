/* Stand-in for Amazon APS (an ad service, not rebuilt): a bid request's error, by its shrunk name: code and message. */
package com.amazon.device.ads;

public final class b_2 {
    public final a_2 a;
    public final String b;

    b_2(a_2 code, String message) {
        this.a = code;
        this.b = message;
    }

    public enum a_2 {
        NO_ERROR,
        NETWORK_ERROR,
        NETWORK_TIMEOUT,
        NO_FILL,
        INTERNAL_ERROR,
        REQUEST_ERROR
    }
}
