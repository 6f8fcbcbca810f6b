/*
 * Adding or reordering constants changes which provider AdLoader builds for each one.
 */
package adtypes

/**
 * The three ad formats. AdLoader picks the provider by ordinal: 0 native, 1 interstitial,
 * 2 rewarded interstitial.
 */
enum class AdType {
    NATIVE, INTERSTITIAL, INTERSTITIAL_REWARD
}
