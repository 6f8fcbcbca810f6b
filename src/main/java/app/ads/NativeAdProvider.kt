/*
 * Loads one native ad through the Google Mobile Ads AdLoader and renders it into a container
 * supplied by the caller, in one of two layouts. loadAd builds a loader that stores the delivered
 * ad in nativeAd. Its AdListener sends load results to the load callback, and sends click, open,
 * close and impression events to whichever listener populateView last saved. populateView has to
 * run after an ad is held. It inflates the medium or small binding, registers and fills the asset
 * views, then swaps the container's content. destroy releases the ad, after which isLoaded reports
 * false and populateView does nothing.
 */
package app.ads

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import ads.AppContext
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import adshow.AdShowListener as AdEventListener
import core.AdInstance
import adload.AdLoadListener
import adsbinding.NatMBinding as NativeAdMediumBinding
import adsbinding.NatSBinding as NativeAdSmallBinding
import adtypes.AdShowMode
import core.AdConfig

class NativeAdProvider(adData: AdConfig) : AdInstance(adData) {
    private val tag = NativeAdProvider::class.java.name

    /**
     * Set by the forNativeAd callback when the SDK delivers an ad, and cleared on load failure or
     * destroy. isLoaded depends only on this field.
     */
    private var nativeAd: NativeAd? = null

    /**
     * Saved by populateView, so ad events that fire before the first populateView call are only
     * logged.
     */
    private var listener: AdEventListener? = null

    override fun loadAd(loadCallback: AdLoadListener?) {
        // TextUtils.isEmpty covers both null and "", and in either case the method returns without
        // touching loadCallback, so a caller waiting for onLoaded or onLoadFailed gets neither.
        if (TextUtils.isEmpty(adData.adUnitId)) {
            return
        }

        Log.d(tag, "adId: ${adData.adUnitId}")
        // The loader is built from the application context, so no Activity is needed until
        // populateView.
        val adLoader = AdLoader.Builder(AppContext.Companion.instance.application.applicationContext, adData.adUnitId)
            .forNativeAd { nativeAd = it }
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    Log.d(tag, "onAdClicked")
                    listener?.onAdClicked(adData)
                }

                override fun onAdClosed() {
                    Log.d(tag, "onAdClosed")
                    listener?.onAdClosed(adData)
                }

                // Clearing nativeAd makes isLoaded false and makes populateView return early.
                // Clearing listener stops later events from reaching a listener saved by an
                // earlier display.
                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.d(tag, "onAdFailedToLoad: ${error.message}")
                    loadCallback?.onLoadFailed(adData, error.message)
                    nativeAd = null
                    listener = null
                }

                override fun onAdImpression() {
                    Log.d(tag, "onAdImpression")
                    listener?.onAdDisplayed(adData)
                }

                // markLoaded runs before onLoaded, so the base class is updated before the caller
                // reacts to the load.
                override fun onAdLoaded() {
                    Log.d(tag, "onAdLoaded")
                    markLoaded()
                    loadCallback?.onLoaded(adData)
                }

                override fun onAdOpened() {
                    Log.d(tag, "onAdOpened")
                    listener?.onAdOpened(adData)
                }
            })
            .build()

        // A default request with no extra targeting or extras.
        val adRequest = AdRequest.Builder().build()

        adLoader.loadAd(adRequest)
    }

    override fun populateView(
        activity: Activity,
        container: ViewGroup?,
        showMode: AdShowMode,
        listener: AdEventListener
    ) {
        // The listener is replaced only after these checks pass, so a skipped call keeps the
        // previous listener.
        if (container == null || nativeAd == null || isShowing()) {
            return
        }

        this.listener = listener

        // Medium_Native and ResultNative share the medium layout, and Small_Native and MainNative
        // share the small one. Any other mode leaves the container untouched, but the listener has
        // already been replaced above.
        when (showMode) {
            AdShowMode.Medium_Native, AdShowMode.ResultNative -> {
                // Inflated against the activity's content view so layout params resolve, but with
                // attachToRoot false; the view joins the UI only through addView below.
                val binding = NativeAdMediumBinding.inflate(
                    activity.layoutInflater,
                    activity.findViewById(android.R.id.content),
                    false
                )

                // Each asset view is registered with the NativeAdView so the SDK can associate it
                // with that asset. This has to happen before setNativeAd binds the ad.
                binding.nativeAdView.mediaView = binding.mediaView
                binding.nativeAdView.headlineView = binding.headline
                binding.nativeAdView.bodyView = binding.body
                binding.nativeAdView.callToActionView = binding.callToAction
                binding.nativeAdView.iconView = binding.icon
                binding.nativeAdView.priceView = binding.price
                binding.nativeAdView.starRatingView = binding.starRating
                binding.nativeAdView.storeView = binding.store
                binding.nativeAdView.advertiserView = binding.advertiser

                (binding.nativeAdView.headlineView as TextView).text = nativeAd!!.headline

                // A missing asset hides its view with INVISIBLE, which keeps the space so the
                // layout does not shift. The icon below uses GONE instead and collapses its slot.
                // For example, an ad with no body leaves a blank gap, while an ad with no icon
                // removes the icon's width entirely.
                binding.nativeAdView.bodyView?.visibility = if (nativeAd!!.body == null)
                    View.INVISIBLE else View.VISIBLE

                nativeAd!!.body?.let {
                    (binding.nativeAdView.bodyView as TextView).text = it
                }

                binding.nativeAdView.callToActionView?.visibility = if (nativeAd!!.callToAction == null)
                    View.INVISIBLE else View.VISIBLE

                nativeAd!!.callToAction?.let {
                    (binding.nativeAdView.callToActionView as Button).text = it
                }

                // The drawable is set first, and visibility is decided right after from the same
                // null check.
                nativeAd!!.icon?.let {
                    (binding.nativeAdView.iconView as ImageView).setImageDrawable(it.drawable)
                }

                binding.nativeAdView.iconView?.visibility = if (nativeAd!!.icon == null)
                    View.GONE else View.VISIBLE

                binding.nativeAdView.priceView?.visibility = if (nativeAd!!.price == null)
                    View.INVISIBLE else View.VISIBLE

                nativeAd!!.price?.let {
                    (binding.nativeAdView.priceView as TextView).text = it
                }

                binding.nativeAdView.priceView?.visibility = if (nativeAd!!.price == null)
                    View.INVISIBLE else View.VISIBLE

                nativeAd!!.price?.let {
                    (binding.nativeAdView.priceView as TextView).text = it
                }

                binding.nativeAdView.storeView?.visibility = if (nativeAd!!.store == null)
                    View.INVISIBLE else View.VISIBLE

                nativeAd!!.store?.let {
                    (binding.nativeAdView.storeView as TextView).text = it
                }

                // starRating is a Double and is converted for RatingBar, so 4.5 becomes 4.5f. A
                // null rating skips the assignment and hides the bar.
                binding.nativeAdView.starRatingView?.visibility = if (nativeAd!!.starRating == null)
                    View.INVISIBLE else View.VISIBLE

                nativeAd!!.starRating?.let {
                    (binding.nativeAdView.starRatingView as RatingBar).rating = it.toFloat()
                }

                binding.nativeAdView.advertiserView?.visibility = if (nativeAd!!.advertiser == null)
                    View.INVISIBLE else View.VISIBLE

                nativeAd!!.advertiser?.let {
                    (binding.nativeAdView.advertiserView as TextView).text = it
                }

                // Binds the ad to the view once all asset views are filled, which lets the SDK
                // track the ad; onAdImpression later reaches the saved listener.
                binding.nativeAdView.setNativeAd(nativeAd)

                // Clearing first leaves the container holding only this ad view, so a second
                // populateView call replaces the old view rather than stacking a new one.
                container.removeAllViews()
                container.addView(binding.nativeAdView)
            }

            AdShowMode.Small_Native, AdShowMode.MainNative -> {
                val binding = NativeAdSmallBinding.inflate(
                    activity.layoutInflater,
                    activity.findViewById(android.R.id.content),
                    false
                )

                // The small layout registers no media, price or store views, so those assets never
                // appear in this mode.
                binding.nativeAdView.headlineView = binding.headline
                binding.nativeAdView.bodyView = binding.body
                binding.nativeAdView.callToActionView = binding.callToAction
                binding.nativeAdView.iconView = binding.icon
                binding.nativeAdView.starRatingView = binding.starRating
                binding.nativeAdView.advertiserView = binding.advertiser

                (binding.nativeAdView.headlineView as TextView).text = nativeAd!!.headline

                binding.nativeAdView.bodyView?.visibility = if (nativeAd!!.body == null)
                    View.INVISIBLE else View.VISIBLE

                nativeAd!!.body?.let {
                    (binding.nativeAdView.bodyView as TextView).text = it
                }

                binding.nativeAdView.callToActionView?.visibility = if (nativeAd!!.callToAction == null)
                    View.INVISIBLE else View.VISIBLE

                nativeAd!!.callToAction?.let {
                    (binding.nativeAdView.callToActionView as Button).text = it
                }

                nativeAd!!.icon?.let {
                    (binding.nativeAdView.iconView as ImageView).setImageDrawable(it.drawable)
                }

                binding.nativeAdView.iconView?.visibility = if (nativeAd!!.icon == null)
                    View.GONE else View.VISIBLE

                binding.nativeAdView.starRatingView?.visibility = if (nativeAd!!.starRating == null)
                    View.INVISIBLE else View.VISIBLE

                nativeAd!!.starRating?.let {
                    (binding.nativeAdView.starRatingView as RatingBar).rating = it.toFloat()
                }

                binding.nativeAdView.advertiserView?.visibility = if (nativeAd!!.advertiser == null)
                    View.INVISIBLE else View.VISIBLE

                nativeAd!!.advertiser?.let {
                    (binding.nativeAdView.advertiserView as TextView).text = it
                }

                // Same binding step as in the medium layout, done after every small-layout asset
                // is filled.
                binding.nativeAdView.setNativeAd(nativeAd)

                // The container is replaced here too, so switching between the two layouts swaps
                // the view in place.
                container.removeAllViews()
                container.addView(binding.nativeAdView)
            }

            else -> {
                // Other show modes are not rendered by this provider
            }
        }
    }

    /**
     * Releases the SDK ad and drops the reference, so isLoaded returns false and populateView
     * returns early until loadAd delivers a new ad. The saved listener is not cleared here.
     */
    override fun destroy() {
        nativeAd?.destroy()
        nativeAd = null
    }

    /**
     * Returns true as soon as forNativeAd stores an ad, and checks nothing set by markLoaded.
     */
    override fun isLoaded(): Boolean {
        return nativeAd != null
    }
}
