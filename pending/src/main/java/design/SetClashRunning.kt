package design

import kotlinx.coroutines.CoroutineScope

private class SetClashRunning(
    private val design: MainDesign,
    private val running: Boolean,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The flag is passed to the page binding unchanged, and the coroutine scope is never read.
     */
    override suspend fun invoke(scope: CoroutineScope) = design.binding.setClashRunning(running)
}
