/*
 * Wraps each remote call in its own short binding: bind RemoteService, wait for the binder, wrap
 * it in a proxy, run the block, then unbind on every path. updateAll uses the profile binding to
 * commit every URL profile again in turn.
 */
package clash

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import app.profile.remote.ClashManagerProxy
import app.profile.remote.IClashManager
import app.profile.remote.ProfileManager
import app.profile.remote.ProfileManagerProxy
import com.cyralix.power.service.model.Profile
import com.cyralix.power.service.RemoteService
import core.App
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred

/** Binds RemoteService for its ProfileManager, runs [block] on it and unbinds. */
suspend fun <T> withProfile(block: suspend ProfileManager.() -> T): T =
    withRemote(RemoteService.ACTION_PROFILE_MANAGER) { ProfileManagerProxy(it).block() }

/** Binds RemoteService for the running core's IClashManager, runs [block] on it and unbinds. */
suspend fun <T> withClash(block: suspend IClashManager.() -> T): T = withRemote(null) { ClashManagerProxy(it).block() }

/** Binds RemoteService with [action], runs [block] on its binder and unbinds. */
private suspend fun <T> withRemote(action: String?, block: suspend (IBinder) -> T): T {
    val context = App.baseContext
    // Completed by whichever callback fires first; a disconnect after the binder arrived changes
    // nothing.
    val binder = CompletableDeferred<IBinder>()
    val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            binder.complete(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            binder.completeExceptionally(IllegalStateException("RemoteService disconnected"))
        }
    }
    val intent = Intent(context, RemoteService::class.java).setAction(action)
    try {
        // A refused bind throws IllegalStateException here; the finally still unbinds, as it does
        // when the caller is cancelled while await waits.
        check(context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) { "Cannot bind RemoteService" }
        return block(binder.await())
    } finally {
        context.unbindService(connection)
    }
}

/** Fetches every imported Url profile's source again; one that fails keeps its last imported copy and is logged. */
suspend fun ProfileManager.updateAll() {
    for (profile in getAllProfiles()) {
        // Profiles never committed, and those of other types, are skipped.
        if (!profile.imported || profile.type != Profile.Type.Url) continue
        try {
            // With a null callback this commits the profile without progress reports; each profile
            // finishes before the next starts.
            registerCallback(profile.uuid, null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("updateAll", "Profile ${profile.name} not updated: ${e.message}")
        }
    }
}
