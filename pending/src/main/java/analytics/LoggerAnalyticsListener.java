package analytics;

import android.os.Bundle;

import logging.Logger;

import shared.Intrinsics;

public final class LoggerAnalyticsListener
extends BaseAnalyticsListener {
    public Logger fbLogger;

    /**
     * If fbLogger was never assigned, the call ends in an exception, so set it before the first
     * event.
     */
    @Override
    public final void logEvent(String eventName, Bundle params) {
        Logger logger = this.fbLogger;
        if (logger == null) {
            Intrinsics.n("fbLogger");
            throw null;
        }
        logger.delegate.log(eventName, params);
    }
}
