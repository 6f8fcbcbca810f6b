/*
 * Tracks network connectivity for WorkManager constraints by listening for the connectivity-change
 * broadcast and recomputing the state through ConnectivityHelper. The base tracker registers its
 * receiver with intentFilter and reports initialState before any broadcast arrives.
 */
package app.network

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.work.Logger
import androidx.work.impl.constraints.NetworkState
import androidx.work.impl.constraints.trackers.BroadcastReceiverConstraintTracker
import androidx.work.impl.utils.taskexecutor.TaskExecutor

class NetworkStateTracker @SuppressLint("ServiceCast", "MissingPermission") constructor(
    context: Context,
    taskExecutor: TaskExecutor
) : BroadcastReceiverConstraintTracker<NetworkState>(
    context,
    taskExecutor
) {
    /**
     * Resolved once from the base class's application context; both the broadcast path and
     * initialState read through it.
     */
    val connectivityManager =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override val intentFilter: IntentFilter
        get() = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)

    override fun onBroadcastReceive(intent: Intent) {
        val action = intent.action
        // Other actions are ignored. Assigning state hands the fresh value to the base tracker,
        // which publishes it to its listeners.
        if (ConnectivityManager.CONNECTIVITY_ACTION == action) {
            Logger.get().debug(ConnectivityHelper.TAG, "Network broadcast received")
            state = ConnectivityHelper.getActiveNetworkState(connectivityManager)
        }
    }

    /**
     * Computed on each read, not cached, so it reflects connectivity at the moment tracking
     * starts.
     */
    @get:SuppressLint("MissingPermission")
    override val initialState: NetworkState get() {
        return ConnectivityHelper.getActiveNetworkState(connectivityManager)
    }

}
