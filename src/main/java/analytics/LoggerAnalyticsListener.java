/*
 * Passes each event name and Bundle straight to an AppEventsLogger. fbLogger must be assigned
 * before the first logEvent call, or an UninitializedPropertyAccessException naming it is thrown.
 */
package analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import kotlin.jvm.internal.Intrinsics;

public final class LoggerAnalyticsListener
extends BaseAnalyticsListener {
    public AppEventsLogger fbLogger;

    @Override
    public final void logEvent(String eventName, Bundle params) {
        AppEventsLogger logger = this.fbLogger;
        if (logger == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fbLogger");
            throw null;
        }
        logger.logEvent(eventName, params);
    }
}
