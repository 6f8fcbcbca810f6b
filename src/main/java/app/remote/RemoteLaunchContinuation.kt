package app.remote

import kotlinx.coroutines.CoroutineScope

suspend fun launch() {
    // Never returns normally; monitorNetwork loops until this coroutine is cancelled.
    RemoteSetup.monitorNetwork()
}

/** The coroutine that MainApplication launches on the app's scope: it runs [launch]. */
class RemoteLaunchContinuation : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = launch()
}
