/*
 * The full-screen providers call onAdDisplayed on impression, onAdClicked, onAdClosed on dismissal
 * and onAdFailed when the ad fails to show; rewarded ads also get onAdRewarded. A subclass
 * overrides only what it needs.
 */
package adshow;

import core.AdConfig;

/**
 * Receives the events of one shown ad; each does nothing unless overridden.
 */
public abstract class AdShowListener {
    public void onAdLoaded(AdConfig config) {
    }

    public void onAdDisplayed(AdConfig config) {
    }

    public void onAdOpened(AdConfig config) {
    }

    public void onAdRewarded(AdConfig config) {
    }

    public void onAdClicked(AdConfig config) {
    }

    public void onAdClosed(AdConfig config) {
    }

    public void onAdFailed(AdConfig config, String reason) {
    }
}
