/* Stand-in for Amazon APS (an ad service, not rebuilt): a bid, by its shrunk name. */
package com.amazon.device.ads;

import android.os.Bundle;

public final class t0_2 {
    private final Bundle bundle;

    t0_2(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The bid as the bundle the renderers read. */
    public Bundle h() {
        return bundle;
    }
}
