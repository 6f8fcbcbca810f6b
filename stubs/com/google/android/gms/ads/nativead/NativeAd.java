/* Stand-in for Google Mobile Ads (not served here): see MobileAds. */
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

/** The placeholder native ad: plain text assets and a solid icon, with no price or store. */
public final class NativeAd {
    private final AdListener listener;
    private final Image icon = new Image(new ColorDrawable(Color.rgb(0xff, 0x8f, 0x00)));
    private boolean impressionRecorded;
    private boolean destroyed;

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public static final class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    /**
     * Public here and tied to one AdListener, whereas the real NativeAd is abstract and comes only
     * from the SDK's loader.
     */
    public NativeAd(AdListener listener) {
        this.listener = listener;
    }

    public String getHeadline() {
        return "Placeholder ad";
    }

    public String getBody() {
        return "An ad of the ad network would be shown here.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return icon;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return 4.5;
    }

    public String getAdvertiser() {
        return "Ad network stand-in";
    }

    public void destroy() {
        destroyed = true;
    }

    void recordImpression() {
        if (!destroyed && !impressionRecorded) {
            impressionRecorded = true;
            listener.onAdImpression();
        }
    }

    void recordClick() {
        if (!destroyed) {
            listener.onAdClicked();
        }
    }
}
