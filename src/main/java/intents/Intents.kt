/*
 * Keeps the action and extra names of the internal broadcasts in one place, so sender and receiver
 * compare the same constant strings. Every action and extra is a distinct string under the
 * package's intent prefix.
 */
package intents

/** The broadcasts between the service and the app's screens, all sent within this package. */
object Intents {
    const val ACTION_STARTED = "com.cyralix.caltanor.intent.action.CLASH_STARTED"
    const val ACTION_STOPPED = "com.cyralix.caltanor.intent.action.CLASH_STOPPED"
    const val ACTION_STOP = "com.cyralix.caltanor.intent.action.CLASH_STOP"
    const val ACTION_RECREATED = "com.cyralix.caltanor.intent.action.SERVICE_RECREATED"
    const val ACTION_PROFILE_CHANGED = "com.cyralix.caltanor.intent.action.PROFILE_CHANGED"
    const val ACTION_PROFILE_LOADED = "com.cyralix.caltanor.intent.action.PROFILE_LOADED"

    /** ACTION_STOPPED's extra: the error that stopped the service, absent when it was asked to stop. */
    const val EXTRA_STOP_REASON = "com.cyralix.caltanor.intent.extra.STOP_REASON"
}
