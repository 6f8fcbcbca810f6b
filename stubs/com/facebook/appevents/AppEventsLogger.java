/*
 * Stand-in for the Facebook app-events logger (com.facebook.android:facebook-core is served, but
 * it needs a Facebook app id and client token the app does not hold, and its start-up fetches
 * app settings from Facebook's servers): writes each event to the log.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class AppEventsLogger {
    private final String packageName;

    private AppEventsLogger(Context context) {
        this.packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d("AppEventsLogger", packageName + ": " + eventName + " " + parameters);
    }
}
