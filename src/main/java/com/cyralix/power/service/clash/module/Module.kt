/*
 * Gives each module an event channel that the service block reads, and a helper that turns
 * broadcasts into suspending calls. Events go out through report and come in through nextEvent or
 * through onEvent in a select. receiveBroadcast keeps its receiver registered only while the
 * calling coroutine runs.
 */
package com.cyralix.power.service.clash.module

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import intents.BroadcastPermissions
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.selects.SelectClause1

/**
 * A part of the running service. The runtime runs [execute] in its own coroutine until the runtime
 * ends; the module reports to the service's block through events of type [E].
 */
abstract class Module<E>(protected val service: Service) {
    /**
     * The channel is unlimited, so report never suspends and can be called from plain code.
     */
    private val events = Channel<E>(Channel.UNLIMITED)

    /** Selects the next event the module reports. */
    val onEvent: SelectClause1<E>
        get() = events.onReceive

    suspend fun nextEvent(): E = events.receive()

    protected fun report(event: E) {
        events.trySend(event)
    }

    abstract suspend fun execute()

    /** Calls [block] for each of the app's own broadcasts of [action] until the module ends. */
    protected suspend fun receiveBroadcast(action: String, block: suspend (Intent) -> Unit) {
        // onReceive cannot suspend, so intents queue here and block handles them one at a time in
        // the module's coroutine.
        val intents = Channel<Intent>(Channel.UNLIMITED)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                intents.trySend(intent)
            }
        }
        val filter = IntentFilter(action)
        // From API 33 the receiver is also marked not exported; on every level, senders need the
        // permission.
        if (Build.VERSION.SDK_INT >= 33) {
            service.registerReceiver(receiver, filter, BroadcastPermissions.RECEIVER_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED)
        } else {
            service.registerReceiver(receiver, filter, BroadcastPermissions.RECEIVER_PERMISSION, null)
        }
        try {
            // The channel is never closed, so this loop runs until the coroutine is cancelled; the
            // finally block then unregisters the receiver.
            for (intent in intents) block(intent)
        } finally {
            service.unregisterReceiver(receiver)
        }
    }
}
