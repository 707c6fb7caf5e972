/* Stand-in for Amazon APS (an ad service, not rebuilt): the mediation network names, by their shrunk name. */
package com.amazon.device.ads;

public enum n0_2 {
    ADMOB
}
