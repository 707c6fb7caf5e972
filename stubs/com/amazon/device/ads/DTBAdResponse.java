/* Stand-in for Amazon APS (an ad service, not rebuilt): a bid. */
package com.amazon.device.ads;

import android.os.Bundle;

public final class DTBAdResponse {
    private final Bundle bundle;

    DTBAdResponse(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The bid as the bundle the renderers read. */
    public Bundle getRenderingBundle() {
        return bundle;
    }
}
