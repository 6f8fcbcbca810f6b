/*
 * Converts a suspending send into a ChannelResult: success after delivery, or closed carrying
 * whatever exception send threw.
 */
package app.channels

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.SendChannel

@OptIn(InternalCoroutinesApi::class)
internal suspend fun <E> SendChannel<E>.trySendBlockingContinuation(element: E): ChannelResult<Unit> {
    // Any throwable from send, such as the one from a closed channel, is caught here instead of
    // propagating.
    val result = runCatching { send(element) }
    return if (result.isSuccess) {
        ChannelResult.success(Unit)
    } else {
        ChannelResult.closed(result.exceptionOrNull())
    }
}
