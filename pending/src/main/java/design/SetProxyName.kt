package design

import kotlinx.coroutines.CoroutineScope

private class SetProxyName(
    private val design: ResultPage,
    private val name: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The name is passed to the page binding unchanged, and the coroutine scope is never read.
     */
    override suspend fun invoke(scope: CoroutineScope) = design.binding.setProxyName(name)
}
