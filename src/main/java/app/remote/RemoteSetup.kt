/*
 * Keeps the remote service binding and a broadcast receiver in step with a stream of booleans.
 * monitorNetwork loops over the conflated channel, binding and registering on true and tearing
 * both down on false. Producers send into channel; since only the latest unreceived value is kept,
 * a quick true then false may reach the loop as just false.
 */
package app.remote

import android.content.Context
import android.content.IntentFilter
import android.util.Log
import intents.Intents
import core.App
import app.status.StatusClient
import app.util.serviceIntent
import com.cyralix.power.service.RemoteService
import com.cyralix.caltanor.remote.Broadcasts
import kotlinx.coroutines.channels.Channel
import caltanor.util.ActivityTracker

object RemoteSetup {
    /** The object itself, for Java callers. */
    @JvmField
    val instance = this


    val broadcasts = Broadcasts(App.baseContext)
    val serviceConnection = RemoteServiceConnection(App.baseContext)
    /**
     * Sends never suspend; a new value replaces any one still waiting.
     */
    val channel = Channel<Boolean>(Channel.CONFLATED)

    /**
     * On every `true` from [channel] binds the remote service and registers the
     * global receiver; on `false` unbinds the service and unregisters the receiver.
     */
    suspend fun monitorNetwork() {
        // Returns only through an exception from receive, such as cancellation of the calling
        // coroutine or a closed channel.
        while (true) {
            if (channel.receive()) {
                try {
                    serviceConnection.context.bindService(
                        serviceIntent(RemoteService::class),
                        serviceConnection.connection,
                        Context.BIND_AUTO_CREATE,
                    )
                } catch (e: Exception) {
                    // On a binding failure the connection is unbound and its disconnected handling
                    // runs; receiver registration below still proceeds.
                    serviceConnection.unbind()
                    serviceConnection.onDisconnected()
                }
                try {
                    val filter = IntentFilter().apply {
                        addAction(Intents.ACTION_STARTED)
                        addAction(Intents.ACTION_STOPPED)
                        addAction(Intents.ACTION_RECREATED)
                        addAction(Intents.ACTION_PROFILE_CHANGED)
                        addAction(Intents.ACTION_PROFILE_LOADED)
                    }
                    broadcasts.context.registerReceiver(broadcasts.receiver, filter)
                    // active is true only when the status query returns a non-null result right
                    // after registration; if the query throws, the receiver stays registered and
                    // the error is logged.
                    broadcasts.active = StatusClient(broadcasts.context).query() != null
                } catch (e: Exception) {
                    Log.w("Power", "Register global receiver: $e", e)
                }
            } else {
                serviceConnection.unbind()
                // Registration may have failed, or a `true` been conflated away: then nothing is
                // registered to unregister.
                runCatching { broadcasts.context.unregisterReceiver(broadcasts.receiver) }
            }
        }
    }

    /**
     * Finishes every activity held by ActivityTracker when invoked as a function value.
     */
    object FinishActivities : () -> Unit {

        override fun invoke() {
            ActivityTracker.activities.forEach { activity -> activity.finish() }
        }
    }
}
