/*
 * One call builds a WorkManager NetworkState from the deprecated active network info and the
 * metered check, and on API 23 and above from the validated capability too.
 */
package app.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.core.net.ConnectivityManagerCompat
import androidx.work.Logger
import androidx.work.impl.constraints.NetworkState

/**
 * Reads the active network's state the way WorkManager's network constraints see it.
 */
object ConnectivityHelper {
    @JvmField
    val TAG: String = Logger.tagWithPrefix("NetworkStateTracker")

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getActiveNetworkState(connectivityManager: ConnectivityManager): NetworkState {
        val info = connectivityManager.activeNetworkInfo
        // With no active network, info is null, so both connected and not-roaming read false.
        val isConnected = info != null && info.isConnected
        val isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager)
        val isNotRoaming = info != null && !info.isRoaming
        return NetworkState(isConnected, isValidated(connectivityManager), isMetered, isNotRoaming)
    }

    private fun isValidated(connectivityManager: ConnectivityManager): Boolean {
        // Below API 23 there is no activeNetwork to query, so validation is reported as false.
        if (Build.VERSION.SDK_INT < 23) return false
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
    }
}
