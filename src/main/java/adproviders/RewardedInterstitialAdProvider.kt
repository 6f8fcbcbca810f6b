/*
 * Follows the same load and show cycle as the interstitial provider, holding one rewarded
 * interstitial in rewardedAd; only the reward listener passed to show differs.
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
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import core.AdConfig

/**
 * Loads one Google Mobile Ads rewarded interstitial and shows it over the activity; watching it to
 * its end earns the reward.
 */
class RewardedInterstitialAdProvider(adData: AdConfig) : FullScreenAdProvider(adData) {
    private var rewardedAd: RewardedInterstitialAd? = null

    override fun loadAd(loadCallback: AdLoadListener?) {
        // An empty unit id skips the request and both load callbacks.
        if (TextUtils.isEmpty(adData.adUnitId)) {
            return
        }
        Log.d(tag, "adId: ${adData.adUnitId}")
        RewardedInterstitialAd.load(AppContext.Companion.instance.application.applicationContext, adData.adUnitId,
            AdRequest.Builder().build(), object : RewardedInterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    Log.d(tag, "onAdLoaded")
                    // Set first, so isLoaded reads true by the time the load listener runs.
                    rewardedAd = ad
                    markLoaded()
                    loadCallback?.onLoaded(adData)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.d(tag, "onAdFailedToLoad: ${error.message}")
                    // A failed load also drops any ad held from before.
                    rewardedAd = null
                    loadCallback?.onLoadFailed(adData, error.message)
                }
            })
    }

    override fun populateView(activity: Activity, container: ViewGroup?, showMode: AdShowMode, listener: AdShowListener) {
        val ad = rewardedAd
        if (ad == null || isShowing()) {
            return
        }
        ad.setFullScreenContentCallback(contentCallback(listener) { rewardedAd = null })
        // The SDK calls this lambda when the user earns the reward, apart from the close event, so
        // onAdClosed without an earlier onAdRewarded means no reward was earned.
        ad.show(activity) { listener.onAdRewarded(adData) }
    }

    override fun destroy() {
        rewardedAd = null
    }

    override fun isLoaded() = rewardedAd != null
}
