/*
 * The three ad formats; their lowercased names key the ads config.
 */
package adapi;

public enum AdType {
    BANNER,
    INTERSTITIAL,
    REWARDED
}
