/*
 * Completes an AdLoader's request: on success it moves the in-flight ad from loadingAd into
 * loadedAd and reports true with "ok"; on failure it empties loadingAd, destroys that ad, reports
 * false with the reason, and logs a sweet_fail event with the config name and reason.
 */
package ads;

import android.os.Bundle;

import adload.AdLoadListener;
import core.AdInstance;
import analytics.AppHolder;
import core.AdConfig;

public final class LoadResultListener extends AdLoadListener {
    public final AdLoader loader;

    public LoadResultListener(AdLoader adLoader) {
        this.loader = adLoader;
    }

    @Override
    public final void onLoaded(AdConfig config) {
        // getAndSet empties loadingAd in the same step, so the loader's next loadAd is not blocked
        // by a stale in-flight slot.
        this.loader.loadedAd.set(this.loader.loadingAd.getAndSet(null));
        this.loader.loadCallback.onLoadResult(true, "ok");
    }

    @Override
    public final void onLoadFailed(AdConfig config, String reason) {
        AdInstance andSet = this.loader.loadingAd.getAndSet(null);
        if (andSet != null) {
            andSet.destroy();
        }
        this.loader.loadCallback.onLoadResult(false, reason);
        // Initialises the shared hub before reporting.
        AdsHub.Companion.getInstance();
        AppHolder appHolder = AppHolder.Companion.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("name", config.name);
        bundle.putString("info", reason);
        appHolder.logEvent("sweet_fail", bundle);
    }
}
