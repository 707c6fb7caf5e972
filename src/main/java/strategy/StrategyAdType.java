/*
 * Declares three ad formats: banner, interstitial and rewarded, in that order.
 */
package strategy;

public enum StrategyAdType {
    BANNER,
    INTERSTITIAL,
    REWARDED
}
