/*
 * Reads the running service's current profile name through a content provider call.
 */
package app.status

import android.content.Context
import android.net.Uri
import com.cyralix.power.service.StatusProvider

/** Asks the service's status provider what the running service reports. */
class StatusClient(private val context: Context) {
    /** The name of the profile the running service has loaded, or null when it is stopped. */
    fun query(): String? = try {
        // Any failure, such as no provider answering, gives null, the same answer as a stopped
        // service.
        context.contentResolver.call(Uri.parse("content://${StatusProvider.AUTHORITY}"), StatusProvider.METHOD_CURRENT_PROFILE, null, null)
            ?.getString(StatusProvider.METHOD_CURRENT_PROFILE)
    } catch (e: Exception) {
        null
    }
}
