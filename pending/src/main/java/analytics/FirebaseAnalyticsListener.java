package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

import measurement.AppMeasurementSdk;
import measurement.LogEventTask;

import shared.Intrinsics;

public final class FirebaseAnalyticsListener
extends BaseAnalyticsListener {
    public FirebaseAnalytics firebaseAnalytics;

    /**
     * If firebaseAnalytics was never assigned, the call ends in an exception, so set it before the
     * first event.
     */
    @Override
    public final void logEvent(String eventName, Bundle params) {
        FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
        if (firebaseAnalytics == null) {
            Intrinsics.n("firebaseAnalytics");
            throw null;
        }
        AppMeasurementSdk sdk = firebaseAnalytics.a;
        // A missing SDK object fails here with NullPointerException before any task is built.
        Objects.requireNonNull(sdk);
        sdk.execute(new LogEventTask(sdk, null, eventName, params, false));
    }
}
