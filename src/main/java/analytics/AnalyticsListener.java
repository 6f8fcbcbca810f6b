/*
 * Declares a single callback that logs an event name with a Bundle of parameters.
 */
package analytics;

import android.os.Bundle;

public interface AnalyticsListener {
    public void logEvent(String eventName, Bundle params);
}
