/*
 * Receives the load result for one ad type and records it in the owning manager's state map as
 * Loaded or Failed, logging the type and message only when the load failed.
 */
package ads;

import android.util.Log;

import adtypes.AdType;

public final class AdLoadStatusUpdater implements AdLoader.LoadCallback {
    public final AdsManager owner;
    public final AdType adType;

    public AdLoadStatusUpdater(AdsManager adsManager, AdType adType) {
        this.owner = adsManager;
        this.adType = adType;
    }

    @Override
    public final void onLoadResult(boolean isSuccess, String message) {
        this.owner.states.put(this.adType, isSuccess ? AdsManager.AdState.Loaded : AdsManager.AdState.Failed);
        if (!isSuccess) {
            Log.d("AdsManager",
                    new StringBuilder("loadAdByType: ").append(this.adType).append(", ").append(message).toString());
        }
    }
}
