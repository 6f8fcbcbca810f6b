/*
 * setPackage changes the caller's intent in place and keeps it inside this app; the permission
 * then filters which receivers get it.
 */
package broadcast

import android.content.Context
import android.content.Intent
import intents.BroadcastPermissions

/** Sends a broadcast to this app only, to receivers registered with its permission. */
fun Context.sendBroadcastSelf(intent: Intent) {
    sendBroadcast(intent.setPackage(packageName), BroadcastPermissions.RECEIVER_PERMISSION)
}
