/*
 * A standalone lifecycle owner whose state is driven by one suspend call. use moves it to CREATED,
 * runs the block, and then always moves it to DESTROYED. The block gets a callback that advances
 * it to RESUMED, so observers start only when the block chooses.
 */
package caltanor.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class ActivityResultLifecycle : LifecycleOwner {
    private val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registry

    init {
        registry.currentState = Lifecycle.State.INITIALIZED
    }

    private fun markStarted() {
        registry.currentState = Lifecycle.State.STARTED
        registry.currentState = Lifecycle.State.RESUMED
    }

    suspend fun <T> use(block: suspend ActivityResultLifecycle.(markStarted: () -> Unit) -> T): T {
        return try {
            registry.currentState = Lifecycle.State.CREATED
            block(::markStarted)
        } finally {
            // NonCancellable keeps the move to DESTROYED from being skipped when the caller's
            // coroutine was cancelled.
            withContext(NonCancellable) {
                registry.currentState = Lifecycle.State.DESTROYED
            }
        }
    }
}
