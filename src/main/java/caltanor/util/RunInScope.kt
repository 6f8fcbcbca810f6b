package caltanor.util

import app.fetch.FetchProfileCoroutine
import clash.withProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs the loading screen's profile work on the service's ProfileManager, beside the screen. */
fun CoroutineScope.runInScope(task: FetchProfileCoroutine) = launch {
    withProfile { with(task) { invoke() } }
}
