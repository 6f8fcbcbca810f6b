/*
 * Forwards show-time events from an ad to an optional AdStateListener and, for display, reward and
 * click, also logs an analytics event carrying the config's name and the placement's enum name. A
 * null listener skips only the forwarding, not the logging. Load, close and failure are forwarded
 * without any logging.
 */
package ads;

import android.os.Bundle;

import adshow.AdShowListener;
import adtypes.AdShowMode;
import analytics.AppHolder;
import core.AdConfig;

public final class AdTrackingListener extends AdShowListener {
    public final AdLoader.AdStateListener listener;
    /**
     * Placement logged as "place"; the logging callbacks call adPlace.name(), so it must be
     * non-null whenever display, reward or click fire.
     */
    public final AdShowMode adPlace;

    public AdTrackingListener(AdLoader.AdStateListener adStateListener, AdShowMode adShowMode) {
        this.listener = adStateListener;
        this.adPlace = adShowMode;
    }

    @Override
    public final void onAdLoaded(AdConfig config) {
        AdLoader.AdStateListener adStateListener = this.listener;
        if (adStateListener != null) {
            adStateListener.onLoad();
        }
    }

    @Override
    public final void onAdDisplayed(AdConfig config) {
        if (this.listener != null) {
            this.listener.onShow();
        }
        // Initialises the shared hub before reporting.
        AdsHub.Companion.getInstance();
        AdShowMode adPlace = this.adPlace;
        AppHolder appHolder = AppHolder.Companion.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("name", config.name);
        bundle.putString("place", adPlace.name());
        // Each logging callback uses its own event name: sweet_display here, sweet_reward and
        // sweet_click below, each with the same name and place keys.
        appHolder.logEvent("sweet_display", bundle);
    }

    @Override
    public final void onAdRewarded(AdConfig config) {
        if (this.listener != null) {
            this.listener.onReward();
        }
        // Initialises the shared hub before reporting.
        AdsHub.Companion.getInstance();
        AdShowMode adPlace = this.adPlace;
        AppHolder appHolder = AppHolder.Companion.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("name", config.name);
        bundle.putString("place", adPlace.name());
        appHolder.logEvent("sweet_reward", bundle);
    }

    @Override
    public final void onAdClicked(AdConfig config) {
        if (this.listener != null) {
            this.listener.onClick();
        }
        // Initialises the shared hub before reporting.
        AdsHub.Companion.getInstance();
        AdShowMode adPlace = this.adPlace;
        AppHolder appHolder = AppHolder.Companion.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("name", config.name);
        bundle.putString("place", adPlace.name());
        appHolder.logEvent("sweet_click", bundle);
    }

    @Override
    public final void onAdClosed(AdConfig config) {
        AdLoader.AdStateListener adStateListener = this.listener;
        if (adStateListener != null) {
            adStateListener.onClose();
        }
    }

    /**
     * The reason is dropped here; the listener learns only that an error occurred, through
     * onError.
     */
    @Override
    public final void onAdFailed(AdConfig config, String reason) {
        if (this.listener != null) {
            this.listener.onError();
        }
    }
}
