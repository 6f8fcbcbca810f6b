/*
 * Launches profile work in the caller's scope, with runs serialised on a single file-level mutex
 * held across the whole service binding.
 */
package caltanor.util

import app.fetch.FetchProfileCoroutine
import clash.withProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private val profileWork = Mutex()

/**
 * Runs the loading screen's profile work on the service's ProfileManager, beside the screen; one
 * run at a time, so that a run asked for while another goes on finds the profile that one made.
 */
fun CoroutineScope.runInScope(task: FetchProfileCoroutine) = launch {
    // The lock is taken before binding, so a run that waits holds no binding yet.
    profileWork.withLock { withProfile { with(task) { invoke() } } }
}
