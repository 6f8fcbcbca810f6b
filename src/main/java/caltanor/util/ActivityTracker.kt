/*
 * Counts the app's started activities through Application lifecycle callbacks and keeps a list of
 * created ones, telling the optional callback true when the count leaves zero and false when it
 * comes back to zero.
 */
package caltanor.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/** Keeps the app's live activities and tells [callback] when the first is shown or the last hidden. */
class ActivityTracker {
    companion object {
        @JvmField
        val instance = ActivityTracker()

        /**
         * CopyOnWriteArrayList, so code on other threads can iterate while activities are added or
         * removed.
         */
        @JvmField
        val activities = CopyOnWriteArrayList<Activity>()

        @JvmField
        var callback: ((Boolean) -> Unit)? = null

        private var started = 0

        @JvmField
        val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                // Postfix increment: only the start that moves the count from 0 to 1 reports true;
                // a second started activity reports nothing.
                if (started++ == 0) callback?.invoke(true)
            }

            override fun onActivityStopped(activity: Activity) {
                if (--started == 0) callback?.invoke(false)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        }
    }
}
