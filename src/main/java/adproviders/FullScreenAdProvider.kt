/*
 * Shared base of the interstitial and rewarded interstitial providers. Each subclass builds its
 * callback here at show time and passes a lambda that drops the ad it holds. The callback sets
 * showing while the ad is on screen.
 */
package adproviders

import adshow.AdShowListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import core.AdInstance
import core.AdConfig

/**
 * Common part of the two full-screen providers: turns the SDK's full-screen callbacks into the
 * show listener's events and keeps the showing state.
 */
abstract class FullScreenAdProvider(adData: AdConfig) : AdInstance(adData) {
    /**
     * Taken from the runtime class, so logs name the concrete provider rather than this base
     * class.
     */
    protected val tag: String = javaClass.name

    /** A full-screen ad shows once: onEnd drops it when it closes or fails to show. */
    protected fun contentCallback(listener: AdShowListener, onEnd: () -> Unit) = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            showing = true
        }

        override fun onAdImpression() {
            listener.onAdDisplayed(adData)
        }

        override fun onAdClicked() {
            listener.onAdClicked(adData)
        }

        override fun onAdDismissedFullScreenContent() {
            // The held ad is dropped before onAdClosed runs, so a listener that checks isLoaded or
            // starts a new load from there sees the provider empty.
            showing = false
            onEnd()
            listener.onAdClosed(adData)
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            onEnd()
            listener.onAdFailed(adData, error.message)
        }
    }
}
