/* Stand-in for Google Mobile Ads (not served here): see MobileAds. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public final class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeAdListener = builder.nativeAdListener;
        this.adListener = builder.adListener != null ? builder.adListener : new AdListener() {
        };
    }

    /** Each request is answered with a new placeholder native ad, or with onAdFailedToLoad. */
    public void loadAd(AdRequest request) {
        // Unlike the real loader, which fetches an ad from Google's servers, this stub always
        // builds a placeholder NativeAd and lets MobileAds.answer deliver it or an error on the
        // main thread.
        MobileAds.answer(adUnitId, new NativeAd(adListener), new AdLoadCallback<NativeAd>() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                if (nativeAdListener != null) {
                    nativeAdListener.onNativeAdLoaded(ad);
                }
                adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
