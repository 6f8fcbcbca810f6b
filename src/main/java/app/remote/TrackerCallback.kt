/*
 * Forwards each shown or hidden change to RemoteSetup's channel without suspending.
 */
package app.remote

/** Tells RemoteSetup whether any screen is shown, so that the service is bound only then. */
object TrackerCallback : (Boolean) -> Unit {
    override fun invoke(shown: Boolean) {
        RemoteSetup.channel.trySend(shown)
    }
}
