/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served here): a plain ad service with
 * only the calls this app makes. Every request for a non-empty ad unit id is filled, on the main
 * thread, with a placeholder ad that shows as plain views and reports its callbacks; a test can
 * make the next request fail with failNextLoad, and the next full-screen ad's show with failNextShow.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    private static String nextLoadError;
    private static String nextShowError;

    private MobileAds() {
    }

    /** The stand-in needs no set-up; requests may be made before or after this. */
    public static void initialize(Context context) {
    }

    /** Stand-in only: the next ad request fails with this message (no fill). */
    public static synchronized void failNextLoad(String message) {
        nextLoadError = message;
    }

    /** Stand-in only: the next full-screen ad shown fails to show with this message. */
    public static synchronized void failNextShow(String message) {
        nextShowError = message;
    }

    /** Stand-in only: the message the next show fails with, taken once; null when it shows. */
    static synchronized String takeShowError() {
        String error = nextShowError;
        nextShowError = null;
        return error;
    }

    /** Stand-in only: answers one request on the main thread, with the ad or with an error. */
    public static <T> void answer(String adUnitId, T ad, AdLoadCallback<T> callback) {
        LoadAdError error;
        synchronized (MobileAds.class) {
            if (adUnitId == null || adUnitId.isEmpty()) {
                error = new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id");
            } else if (nextLoadError != null) {
                error = new LoadAdError(ERROR_CODE_NO_FILL, nextLoadError);
                nextLoadError = null;
            } else {
                error = null;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }
}
