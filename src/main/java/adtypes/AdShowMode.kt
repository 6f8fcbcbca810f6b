/*
 * Holds only the constants, one line per format, as the names' suffixes show.
 */
package adtypes

/**
 * The places an ad is shown at; AdsManager.showAd maps each to its AdType, and NativeAdProvider
 * renders the native ones in its medium or small layout.
 */
enum class AdShowMode {
    LoadingInt, MainInt, CHANGE_SERVER, QUIT_APP, INTER_SWITCH_MODE,
    ConnectingIntReward, CHANGE_SERVER_REWARD, ADD_TIME_REWARD,
    MainNative, ResultNative, CHANGE_SERVER_NATIVE, QUIT_APP_NATIVE, Medium_Native, Small_Native
}
