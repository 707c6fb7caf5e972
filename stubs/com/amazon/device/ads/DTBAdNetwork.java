/* Stand-in for Amazon APS (an ad service, not rebuilt): the mediation network names. */
package com.amazon.device.ads;

public enum DTBAdNetwork {
    ADMOB
}
