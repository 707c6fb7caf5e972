/* Stand-in for Amazon APS (an ad service, not rebuilt): a slot: its size and slot id (an interstitial slot has no size), by its shrunk name. */
package com.amazon.device.ads;

public class u0_2 {
    final int width;
    final int height;
    final String slotUuid;

    public u0_2(int width, int height, String slotUuid) {
        this.width = width;
        this.height = height;
        this.slotUuid = slotUuid;
    }

    public static class a_2 extends u0_2 {
        public a_2(String slotUuid) {
            super(0, 0, slotUuid);
        }
    }
}
