/*
 * Runs the proxy runtime inside a VpnService. The modules block fixes the start order: stop
 * listener, then configuration, then tun. The service counts as started only after both
 * configuration and tun report, and it then waits on stop or reload events. When the runtime's job
 * ends for any reason, the completion handler clears the shared status, broadcasts the stop and
 * stops the service.
 */
package com.cyralix.power.service

import android.content.Intent
import android.net.VpnService
import android.os.SystemClock
import android.util.Log
import broadcast.sendBroadcastSelf
import clash.ClashRuntimeLaunch
import clash.ModuleInjector
import clash.ScopedBlock
import com.cyralix.power.service.clash.module.CloseModule
import com.cyralix.power.service.clash.module.ConfigurationModule
import com.cyralix.power.service.clash.module.TunModule
import intents.Intents
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select

/**
 * The VPN service: runs the proxy core on the active profile with the VPN's tun until
 * Intents.ACTION_STOP, broadcasting Intents.ACTION_STARTED and Intents.ACTION_STOPPED (with the
 * error that ended it, if any) and reporting the loaded profile to StatusProvider.
 */
class TunService : VpnService() {
    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope, and the handler logs
     * what nothing else catches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, e ->
        Log.w("Power", "ClashRuntime: ${e.message}", e)
    })

    private val modules: suspend ModuleInjector.() -> Unit = {
        val close = install(CloseModule(this@TunService))
        val config = install(ConfigurationModule(this@TunService))
        val profile = config.nextEvent()
        install(TunModule(this@TunService)).nextEvent()
        startedAt = SystemClock.elapsedRealtime()
        StatusProvider.currentProfile = profile
        sendBroadcastSelf(Intent(Intents.ACTION_STARTED))
        while (select {
                // A stop event makes select yield false, which ends the loop and so the block; a
                // reload yields true and only renames the reported profile.
                close.onEvent { false }
                config.onEvent { StatusProvider.currentProfile = it; true }
            }) Unit
    }

    override fun onCreate() {
        super.onCreate()
        // The cast lets ScopedBlock hold the receiver lambda as a plain two-argument function;
        // start casts it back.
        @Suppress("UNCHECKED_CAST")
        ScopedBlock(scope, modules as Function2<ModuleInjector, Continuation<Unit>, Any?>).start()
    }

    /** Starts the runtime on the block's scope; when it ends, reports the service stopped and stops it. */
    private fun ScopedBlock.start() = scope.launch {
        @Suppress("UNCHECKED_CAST")
        with(ClashRuntimeLaunch) { clashRuntimeLaunch(block as suspend ModuleInjector.() -> Unit) }
    }.invokeOnCompletion { cause ->
        startedAt = 0
        StatusProvider.currentProfile = null
        // Cancellation, as from onDestroy, counts as a normal stop and sends no reason; any other
        // cause sends its message.
        val reason = cause?.takeUnless { it is CancellationException }?.message
        sendBroadcastSelf(Intent(Intents.ACTION_STOPPED).putExtra(Intents.EXTRA_STOP_REASON, reason))
        stopSelf()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        /** SystemClock.elapsedRealtime() when the runtime started; 0 while it does not run. */
        @Volatile
        var startedAt = 0L
    }
}
