/* Stand-in for Pangle (an ad service, not rebuilt): the native ad's layout, handed to registerViewForInteraction. */
package com.bytedance.sdk.openadsdk.mediation.adapter.feed;

import android.view.ViewGroup;

public class PAGMViewBinder {
    public final ViewGroup layout;

    public PAGMViewBinder(ViewGroup layout) {
        this.layout = layout;
    }
}
