package design

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs on the main thread; the page shows nothing for providers. */
suspend fun MainDesign.setHasProviders(hasProviders: Boolean) = withContext(Dispatchers.Main, SetHasProviders)

/**
 * Holds no state, so one shared instance serves every call.
 */
private object SetHasProviders : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = Unit
}
