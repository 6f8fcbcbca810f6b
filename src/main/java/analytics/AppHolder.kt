/*
 * One shared instance, made on first use of instance, holds the setup that analytics code reads.
 * logEvent sends each event to whatever listener list is set at that moment. The initializer works
 * only once application is set.
 */
package analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import androidx.work.WorkManager

/**
 * The analytics hub: the application, the listeners every event goes to, and the start screen,
 * all set by MainApplication before it runs the initializer.
 */
class AppHolder {
    @JvmField
    var application: Application? = null

    @JvmField
    var analyticsListeners: List<AnalyticsListener> = emptyList()

    @JvmField
    var startActivityClass: Class<out Activity>? = null

    @JvmField
    val initializer = Initializer()

    /** Hands the event to every listener, in their order. */
    fun logEvent(name: String, params: Bundle) {
        // With the default empty list an event goes nowhere and no error is raised.
        analyticsListeners.forEach { it.logEvent(name, params) }
    }

    inner class Initializer {
        /**
         * Starts WorkManager for the application (no manifest merge registers its start-up
         * provider here), so that work the library enqueues, such as MyWorker, runs.
         */
        fun initialize() {
            if (!WorkManager.isInitialized()) {
                // checkNotNull throws IllegalStateException if application is unset; the
                // isInitialized check avoids WorkManager's error on a second initialize.
                WorkManager.initialize(checkNotNull(application), Configuration.Builder().build())
            }
        }
    }

    companion object {
        /**
         * The lazy delegate is synchronized by default, so concurrent first calls still share one
         * AppHolder.
         */
        val instance by lazy { AppHolder() }
    }
}
