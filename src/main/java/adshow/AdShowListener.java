package adshow;

import n5.ff0;

/**
 * Receives the events of one shown ad; each does nothing unless overridden.
 */
public abstract class AdShowListener {
    public void onAdLoaded(ff0 config) {
    }

    public void onAdDisplayed(ff0 config) {
    }

    public void onAdOpened(ff0 config) {
    }

    public void onAdRewarded(ff0 config) {
    }

    public void onAdClicked(ff0 config) {
    }

    public void onAdClosed(ff0 config) {
    }

    public void onAdFailed(ff0 config, String reason) {
    }
}
