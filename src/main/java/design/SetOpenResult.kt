/*
 * Writes whether the VPN opened into the result page's binding on the main thread by passing a
 * function object to withContext.
 */
package design

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows on the main thread whether the VPN opened. */
suspend fun ResultPage.setOpenResult(openResult: Boolean) = withContext(Dispatchers.Main, SetOpenResult(this, openResult))

/**
 * Captures the page and the result so that withContext can run the binding update as its block.
 */
private class SetOpenResult(
    private val design: ResultPage,
    private val openResult: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = design.binding.setOpenResult(openResult)
}
