/*
 * Holds at most one loaded interstitial. loadAd fills interstitialAd and reports to the load
 * listener, and populateView shows that ad once. The shared callback clears it when the ad closes
 * or fails to show, and isLoaded just tests whether one is held.
 */
package adproviders

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import adload.AdLoadListener
import adshow.AdShowListener
import adtypes.AdShowMode
import ads.AppContext
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import core.AdConfig

/**
 * Loads one Google Mobile Ads interstitial and shows it over the activity.
 */
class InterstitialAdProvider(adData: AdConfig) : FullScreenAdProvider(adData) {
    private var interstitialAd: InterstitialAd? = null

    override fun loadAd(loadCallback: AdLoadListener?) {
        // A null or empty unit id ends the call with no request and no callback, so the caller's
        // load listener never hears back.
        if (TextUtils.isEmpty(adData.adUnitId)) {
            return
        }
        Log.d(tag, "adId: ${adData.adUnitId}")
        // The request uses the application context, so it keeps no reference to a screen.
        InterstitialAd.load(AppContext.Companion.instance.application.applicationContext, adData.adUnitId,
            AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    Log.d(tag, "onAdLoaded")
                    // Stored before markLoaded and the listener run, so isLoaded already reads
                    // true inside onLoaded.
                    interstitialAd = ad
                    markLoaded()
                    loadCallback?.onLoaded(adData)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.d(tag, "onAdFailedToLoad: ${error.message}")
                    // A failed load also drops any ad held from an earlier load.
                    interstitialAd = null
                    loadCallback?.onLoadFailed(adData, error.message)
                }
            })
    }

    override fun populateView(activity: Activity, container: ViewGroup?, showMode: AdShowMode, listener: AdShowListener) {
        val ad = interstitialAd
        // With nothing loaded, or an ad already on screen, the call is ignored and the listener
        // gets no event.
        if (ad == null || isShowing()) {
            return
        }
        // The callback is attached before show, so the events of this showing reach this listener
        // and the ad is released when it ends.
        ad.setFullScreenContentCallback(contentCallback(listener) { interstitialAd = null })
        ad.show(activity)
    }

    override fun destroy() {
        interstitialAd = null
    }

    override fun isLoaded() = interstitialAd != null
}
