/*
 * Tracks one binding to a service: the connection's callbacks store the binder, and unbind or a
 * disconnect clears it again.
 */
package app.remote

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder

/** The app's binding to RemoteService, held while a screen is shown. */
class RemoteServiceConnection(val context: Context) {
    /**
     * Read from other threads than the one that sets it, hence volatile.
     */
    @Volatile
    var binder: IBinder? = null
        private set
    private var bound = false

    val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            bound = true
            binder = service
        }

        override fun onServiceDisconnected(name: ComponentName?) = onDisconnected()
    }

    fun unbind() {
        // Unbinds only after onServiceConnected has run; the stored state is cleared on both
        // paths.
        if (bound) context.unbindService(connection)
        onDisconnected()
    }

    fun onDisconnected() {
        bound = false
        binder = null
    }
}
