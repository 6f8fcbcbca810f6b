/*
 * Base for one provider's ad: subclasses load and display it, while this class times the load so
 * that an ad too old to count is not offered.
 */
package core

import android.app.Activity
import android.os.SystemClock
import android.view.ViewGroup
import adload.AdLoadListener
import adshow.AdShowListener
import adtypes.AdShowMode

/**
 * One ad of one provider, made with its config: loaded once, shown once into an activity (and a
 * container, for native ads), then destroyed.
 */
abstract class AdInstance(val adData: AdConfig) {
    private var loadedAt = 0L

    /** Set by full-screen providers while their ad covers the screen. */
    protected var showing = false

    abstract fun loadAd(loadCallback: AdLoadListener?)

    abstract fun populateView(activity: Activity, container: ViewGroup?, showMode: AdShowMode, listener: AdShowListener)

    abstract fun destroy()

    abstract fun isLoaded(): Boolean

    fun show(activity: Activity, container: ViewGroup?, showMode: AdShowMode, listener: AdShowListener) =
        populateView(activity, container, showMode, listener)

    /**
     * Starts the expiry clock, which keeps counting through deep sleep. An ad loaded at 10,000 ms
     * of elapsed time becomes unavailable from 3,610,000.
     */
    fun markLoaded() {
        loadedAt = SystemClock.elapsedRealtime()
    }

    /** A loaded ad may be shown for an hour; after that the ad network no longer counts it. */
    fun isAvailable() = isLoaded() && SystemClock.elapsedRealtime() - loadedAt < EXPIRY_MS

    fun isShowing() = showing

    private companion object {
        const val EXPIRY_MS = 60 * 60 * 1000L
    }
}
