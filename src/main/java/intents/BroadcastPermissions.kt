/*
 * One permission name shared by the app's broadcast senders and receivers.
 */
package intents

/** The permission a receiver of the app's own broadcasts asks of their sender. */
object BroadcastPermissions {
    const val RECEIVER_PERMISSION = "com.cyralix.caltanor.permission.RECEIVE_BROADCASTS"
}
