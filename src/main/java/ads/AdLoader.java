/*
 * Loads at most one ad of a fixed type at a time, using two atomic slots: loadingAd holds the
 * provider while its request is in flight, and loadedAd holds it once LoadResultListener moves it
 * over on success. loadAd picks the provider from the type's ordinal and hands it a
 * LoadResultListener, and release destroys whatever either slot holds.
 */
package ads;

import java.util.concurrent.atomic.AtomicReference;

import adproviders.InterstitialAdProvider;
import app.ads.NativeAdProvider;
import adproviders.RewardedInterstitialAdProvider;
import adtypes.AdType;
import core.AdInstance;
import core.AdConfig;
import kotlin.NoWhenBranchMatchedException;

public final class AdLoader {
    public AdType adType;
    public LoadCallback loadCallback;
    public final AtomicReference<AdInstance> loadingAd;
    public final AtomicReference<AdInstance> loadedAd;

    public interface LoadCallback {
        void onLoadResult(boolean isSuccess, String message);
    }

    public interface AdStateListener {
        void onLoad();

        void onShow();

        void onError();

        void onClick();

        void onReward();

        void onClose();
    }

    public AdLoader(AdType adType, LoadCallback loadCallback) {
        this.adType = adType;
        this.loadCallback = loadCallback;
        this.loadedAd = new AtomicReference<>();
        this.loadingAd = new AtomicReference<>();
    }

    public final void loadAd() {
        AdInstance adInstance = loadedAd.get();
        // A ready loaded ad, or a request still in flight (next check), ends the call early, so
        // repeated calls do not start duplicate loads.
        if (adInstance != null && adInstance.isLoaded()) {
            return;
        }
        if (loadingAd.get() != null) {
            return;
        }
        AdInstance nativeAdProvider;
        int ordinal = adType.ordinal();
        // Ordinal 0 builds a native provider, 1 an interstitial, 2 a rewarded interstitial; any
        // other ordinal throws NoWhenBranchMatchedException.
        if (ordinal == 0) {
            nativeAdProvider = new NativeAdProvider(new AdConfig("nati", "YOUR_APP_ID"));
        } else if (ordinal == 1) {
            nativeAdProvider = new InterstitialAdProvider(new AdConfig("inte", "YOUR_APP_ID"));
        } else if (ordinal == 2) {
            nativeAdProvider = new RewardedInterstitialAdProvider(new AdConfig("inte_reward", "YOUR_APP_ID"));
        } else {
            throw new NoWhenBranchMatchedException();
        }
        nativeAdProvider.loadAd(new LoadResultListener(this));
        loadingAd.set(nativeAdProvider);
    }

    public final void release() {
        // getAndSet empties each slot as it takes the instance, so a second release finds both
        // slots null and destroys nothing again.
        AdInstance andSet = loadedAd.getAndSet(null);
        if (andSet != null) {
            andSet.destroy();
        }
        andSet = loadingAd.getAndSet(null);
        if (andSet != null) {
            andSet.destroy();
        }
    }
}
