/*
 * Maps the service's broadcast actions to screen events, records whether the service runs, and
 * passes each event to every registered observer.
 */
package com.cyralix.caltanor.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cyralix.caltanor.InternalActivityEvent
import intents.Intents
import java.util.concurrent.CopyOnWriteArrayList

/** The app's receiver of the service's broadcasts: keeps whether it runs and tells the screens. */
class Broadcasts(val context: Context) {
    /**
     * Written on the receiver's thread and read elsewhere, hence volatile.
     */
    @Volatile
    var active = false

    val observers = CopyOnWriteArrayList<(InternalActivityEvent) -> Unit>()

    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val event = when (intent.action) {
                Intents.ACTION_STARTED -> InternalActivityEvent.StartService.also { active = true }
                Intents.ACTION_STOPPED -> InternalActivityEvent.ServiceStop.also { active = false }
                // A recreated service counts as not running until it reports started again.
                Intents.ACTION_RECREATED -> InternalActivityEvent.ServiceAlert.also { active = false }
                Intents.ACTION_PROFILE_CHANGED -> InternalActivityEvent.CreateProfile
                Intents.ACTION_PROFILE_LOADED -> InternalActivityEvent.ProfileLoaded
                else -> return
            }
            // Other actions return above and reach no observer; CopyOnWriteArrayList lets screens
            // leave while this iterates.
            observers.forEach { it(event) }
        }
    }
}
