package app.remote

suspend fun launch() {
    // Never returns normally; monitorNetwork loops until this coroutine is cancelled.
    RemoteSetup.monitorNetwork()
}
