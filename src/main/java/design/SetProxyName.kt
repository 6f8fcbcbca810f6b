package design

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows on the main thread the name of the proxy in use. */
suspend fun ResultPage.setProxyName(name: String) = withContext(Dispatchers.Main, SetProxyName(this, name))

private class SetProxyName(
    private val design: ResultPage,
    private val name: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The name is passed to the page binding unchanged, and the coroutine scope is never read.
     */
    override suspend fun invoke(scope: CoroutineScope) = design.binding.setProxyName(name)
}
