package ads;

import android.os.Bundle;

import adshow.AdShowListener;
import adtypes.AdShowMode;
import analytics.AppHolder;
import n5.ff0;

/**
 * Forwards ad events to an optional listener. Display, reward and click are also logged with the
 * config name and the place; load, close and failure are only forwarded.
 */
public final class AdTrackingListener extends AdShowListener {
    public final AdLoader.AdStateListener listener;
    public final AdShowMode adPlace;

    public AdTrackingListener(AdLoader.AdStateListener adStateListener, AdShowMode adShowMode) {
        this.listener = adStateListener;
        this.adPlace = adShowMode;
    }

    @Override
    public final void onAdLoaded(ff0 config) {
        AdLoader.AdStateListener adStateListener = this.listener;
        if (adStateListener != null) {
            adStateListener.onLoad();
        }
    }

    @Override
    public final void onAdDisplayed(ff0 config) {
        // The listener may be null; the event is still logged.
        if (this.listener != null) {
            this.listener.onShow();
        }
        // Initialises the shared hub before reporting.
        AdsHub.Companion.getInstance();
        AdShowMode adPlace = this.adPlace;
        AppHolder appHolder = AppHolder.Companion.getInstance();
        Bundle bundle = new Bundle();
        // config.r must be a String, or the cast throws ClassCastException.
        bundle.putString("name", (String) config.r);
        // adPlace must be non-null. The constructor does not check it, so name() would throw here.
        bundle.putString("place", adPlace.name());
        appHolder.logEvent("sweet_display", bundle);
    }

    @Override
    public final void onAdRewarded(ff0 config) {
        if (this.listener != null) {
            this.listener.onReward();
        }
        // Initialises the shared hub before reporting.
        AdsHub.Companion.getInstance();
        AdShowMode adPlace = this.adPlace;
        AppHolder appHolder = AppHolder.Companion.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("name", (String) config.r);
        bundle.putString("place", adPlace.name());
        appHolder.logEvent("sweet_reward", bundle);
    }

    @Override
    public final void onAdClicked(ff0 config) {
        if (this.listener != null) {
            this.listener.onClick();
        }
        // Initialises the shared hub before reporting.
        AdsHub.Companion.getInstance();
        AdShowMode adPlace = this.adPlace;
        AppHolder appHolder = AppHolder.Companion.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("name", (String) config.r);
        bundle.putString("place", adPlace.name());
        appHolder.logEvent("sweet_click", bundle);
    }

    @Override
    public final void onAdClosed(ff0 config) {
        AdLoader.AdStateListener adStateListener = this.listener;
        if (adStateListener != null) {
            adStateListener.onClose();
        }
    }

    /**
     * The reason is dropped here; failures are logged by LoadResultListener instead.
     */
    @Override
    public final void onAdFailed(ff0 config, String reason) {
        if (this.listener != null) {
            this.listener.onError();
        }
    }
}
