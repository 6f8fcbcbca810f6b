/*
 * Writes the running flag into the main page's binding on the main thread by passing a function
 * object to withContext.
 */
package design

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows on the main thread whether the proxy core runs. */
suspend fun MainDesign.setClashRunning(running: Boolean) = withContext(Dispatchers.Main, SetClashRunning(this, running))

/**
 * Captures the page and the flag so that withContext can run the binding update as its block.
 */
private class SetClashRunning(
    private val design: MainDesign,
    private val running: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = design.binding.setClashRunning(running)
}
