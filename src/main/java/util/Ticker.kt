/*
 * Starts a loop on the receiver scope that sends the current time after each delay; the loop is
 * cancelled with the scope.
 */
package util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** A channel that receives the current time every [periodMillis] while the scope lives. */
fun CoroutineScope.ticker(periodMillis: Long): ReceiveChannel<Long> {
    // A conflated channel keeps only the latest value, so send never suspends and a slow reader
    // skips ticks.
    val channel = Channel<Long>(Channel.CONFLATED)
    launch {
        while (true) {
            // The first value arrives one period after the call, not immediately.
            delay(periodMillis)
            channel.send(System.currentTimeMillis())
        }
    }
    return channel
}
