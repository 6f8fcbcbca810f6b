/*
 * Keeps one loader and one load state for each of three ad types: interstitial, reward
 * interstitial and native. loadAllAds creates or restarts the loaders, loadAdAllSuspend polls the
 * states until loads settle, and showAd maps a display mode to a type, takes that type's cached ad
 * and starts the next load. showAd and reloadAd act only on a loader that loadAdOfType has already
 * created, so a load has to be started first.
 */
package ads

import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import adtypes.AdShowMode
import adtypes.AdType
import kotlinx.coroutines.delay

class AdsManager {
    /**
     * One loader per ad type; an entry exists only after loadAdOfType has run for that type.
     */
    val loaders = mutableMapOf<AdType, AdLoader>()
    /**
     * Every type starts as None; isLoaded reads this map and loadAdAllSuspend polls it.
     */
    @JvmField
    val states = mutableMapOf(
        AdType.INTERSTITIAL to AdState.None,
        AdType.INTERSTITIAL_REWARD to AdState.None,
        AdType.NATIVE to AdState.None
    )
    /**
     * Set after the first loadAllAds call, so later calls reload only the types that are not
     * Loaded instead of creating new loaders.
     */
    var started = false

    // Waits at most 16 seconds for every ad type to leave the None/Loading state.
    suspend fun loadAdAllSuspend() {
        loadAllAds()
        val start = System.currentTimeMillis()
        var map = states.filter { it.value == AdState.None || it.value == AdState.Loading }
        // 1000 * 16 = 16000 ms, and with 100 ms delays the map is rechecked about 160 times before
        // giving up.
        while (map.isNotEmpty() && System.currentTimeMillis() - start < 1000 * 16) {
            delay(100)
            map = states.filterValues { it == AdState.None || it == AdState.Loading }
        }
    }

    enum class AdState {
        None, Loading, Loaded, Failed
    }

    fun loadAdOfType(adType: AdType) {
        // The old loader is released before it is replaced in the map, so it does not keep loading
        // alongside the new one.
        if (loaders.containsKey(adType)) loaders[adType]?.release()
        // The type is marked Loading before its loader starts, so loadAdAllSuspend counts it as
        // pending from here on.
        states[adType] = AdState.Loading
        loaders[adType] = AdLoader(adType, AdLoadStatusUpdater(this, adType)).apply { loadAd() }
    }

    fun showAd(activity: Activity, group: ViewGroup?, showMode: AdShowMode, listener: AdLoader.AdStateListener) {
        val adType = when (showMode) {
            AdShowMode.LoadingInt, AdShowMode.MainInt, AdShowMode.CHANGE_SERVER, AdShowMode.QUIT_APP, AdShowMode.INTER_SWITCH_MODE -> AdType.INTERSTITIAL
            AdShowMode.ConnectingIntReward, AdShowMode.CHANGE_SERVER_REWARD, AdShowMode.ADD_TIME_REWARD -> AdType.INTERSTITIAL_REWARD
            AdShowMode.MainNative, AdShowMode.ResultNative, AdShowMode.CHANGE_SERVER_NATIVE, AdShowMode.QUIT_APP_NATIVE,
            AdShowMode.Medium_Native, AdShowMode.Small_Native -> AdType.NATIVE
        }
        // The cached ad is taken and cleared in one step, so it can be shown only once. A stale ad
        // is destroyed, but a new load still starts either way.
        loaders[adType]?.let { loader ->
            val ad = loader.loadedAd.getAndSet(null)?.takeIf { it.isAvailable() || run { it.destroy(); false } }
            loader.loadAd()
            ad?.show(activity, group, showMode, AdTrackingListener(listener, showMode))
        }
    }

    fun isLoaded(adType: AdType): Boolean {
        return states[adType] == AdState.Loaded
    }

    fun loadAllAds() {
        if (!started) {
            Log.d("AdsManager", "loadAd")
            loadAdOfType(AdType.INTERSTITIAL)
            loadAdOfType(AdType.INTERSTITIAL_REWARD)
            loadAdOfType(AdType.NATIVE)
            started = true
        } else {
            if (!isLoaded(AdType.INTERSTITIAL)) reloadAd(AdType.INTERSTITIAL)
            if (!isLoaded(AdType.INTERSTITIAL_REWARD)) reloadAd(AdType.INTERSTITIAL_REWARD)
            if (!isLoaded(AdType.NATIVE)) reloadAd(AdType.NATIVE)
        }
    }

    fun reloadAd(adType: AdType) {
        Log.d("AdsManager", "reload $adType")
        states[adType] = AdState.Loading
        loaders[adType]?.release()
        loaders[adType]?.loadAd()
    }

    companion object {
        /**
         * lazy builds one shared manager on first access, and its default mode synchronizes that
         * first creation across threads.
         */
        val instance by lazy { AdsManager() }
    }
}
