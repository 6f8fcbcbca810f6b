/*
 * Forwards each logEvent call, with its name and Bundle unchanged, to the FirebaseAnalytics
 * instance held in the public field.
 */
package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class FirebaseAnalyticsListener
extends BaseAnalyticsListener {
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public final void logEvent(String eventName, Bundle params) {
        FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
        // If the field was never assigned, an UninitializedPropertyAccessException naming it is
        // thrown, and the throw null after it never runs.
        if (firebaseAnalytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            throw null;
        }
        firebaseAnalytics.logEvent(eventName, params);
    }
}
