/*
 * Enqueues one MyWorker run through WorkManager and checks that it ends in SUCCEEDED.
 */
package com.xxx.fblib.message

import android.app.Application
import android.os.Looper
import analytics.AppHolder
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyWorkerTest {
    @Test
    fun enqueuedWorkerRunsToSuccess() {
        val app = RuntimeEnvironment.getApplication()
        // The application is set on AppHolder and its initializer run before any WorkManager call.
        AppHolder.instance.application = app
        AppHolder.instance.initializer.initialize()
        val request = OneTimeWorkRequest.from(MyWorker::class.java)
        val workManager = WorkManager.getInstance(app)
        workManager.enqueue(request)
        var state: WorkInfo.State? = null
        val end = System.currentTimeMillis() + 10_000
        // Idles the main looper and reads the state every 20 ms until the work finishes or 10
        // seconds pass. A timeout leaves a null or unfinished state, which fails the assertion.
        while (state?.isFinished != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            state = workManager.getWorkInfoById(request.id).get()?.state
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state)
    }
}
