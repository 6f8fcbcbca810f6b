/* Stand-in for Google Mobile Ads (not served here): see MobileAds. */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.PlaceholderScreen;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class RewardedInterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedInterstitialAdLoadCallback loadCallback) {
        // Context and request are ignored; the library uses them to fetch an ad from the network.
        MobileAds.answer(adUnitId, new RewardedInterstitialAd(), loadCallback);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** The placeholder is watched to its end when it is closed, so the reward comes first. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        PlaceholderScreen.show(activity, "Placeholder rewarded ad", callback,
                () -> rewardListener.onUserEarnedReward(new RewardItem() {
                }));
    }
}
