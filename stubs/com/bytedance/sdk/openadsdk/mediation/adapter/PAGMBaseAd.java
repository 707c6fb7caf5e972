/* Stand-in for Pangle (an ad service, not rebuilt): the base of its mediated ads. */
package com.bytedance.sdk.openadsdk.mediation.adapter;

public abstract class PAGMBaseAd {
}
