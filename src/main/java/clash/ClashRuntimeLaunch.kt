/*
 * Runs one Clash runtime session under runtimeLock. The native bridge is reset and the Session
 * slot is cleared before and after the caller's block runs. Each module that the block installs
 * starts in its own child coroutine of the calling scope. The cleanup in finally runs even on
 * failure or cancellation.
 */
package clash

import android.util.Log
import clash.ModuleHolder.runtimeLock
import com.cyralix.power.core.bridge.Bridge
import com.cyralix.power.service.clash.module.Module
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import config.Slots
import scope.ScopeSupport

object ClashRuntimeLaunch {
    suspend fun CoroutineScope.clashRuntimeLaunch(block: suspend ModuleInjector.() -> Unit) {
        // The lock covers setup, the block and cleanup, so a second launch waits until the first
        // session has been reset.
        runtimeLock.withLock {
            Log.d("Power", "ClashRuntime: initialize", null)
            try {
                val modules = mutableListOf<Module<*>>()
                Bridge.nativeReset()
                Slots.clear(Slots.Slot.Session)
                block(object : ModuleInjector {
                    // Each installed module runs in its own coroutine on the runtime scope.
                    override fun <E, T : Module<E>> install(module: T): T = module.also {
                        this@clashRuntimeLaunch.launch {
                            modules.add(module)
                            module.execute()
                        }
                    }
                })
                ScopeSupport.finish(this@clashRuntimeLaunch)
            } finally {
                // NonCancellable lets this cleanup run to the end even when the scope is already
                // cancelled.
                withContext(NonCancellable) {
                    Bridge.nativeReset()
                    Slots.clear(Slots.Slot.Session)
                    Log.d("Power", "ClashRuntime: destroyed", null)
                }
            }
        }
    }
}
