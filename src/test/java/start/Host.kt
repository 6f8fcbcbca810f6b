/*
 * Runs the app under Robolectric as the system would. It binds one RemoteService for both intents
 * the app binds with, and moves the app's clock in 100 ms steps. After each step it starts the
 * services and the newest activity the app asked for. Tests call launch or open, then run,
 * runUntil or await. close must be called at the end, so that screens and services are destroyed
 * and their coroutines end before the next test.
 */
package start

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import app.profile.remote.ProfileManager
import clash.withProfile
import com.cyralix.power.service.RemoteService
import com.cyralix.power.service.StatusProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVpnService

/**
 * What Android does for the app, which Robolectric leaves to its caller: binds RemoteService for
 * the app, creates the services and the activities the app starts, and runs the clock.
 */
class Host {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The activity opened last, which tests read to see which screen is on top.
     */
    var activity: Activity? = null
        private set
    /**
     * Every service created, RemoteService first; a started service is looked for here before a
     * new one is made.
     */
    val services = mutableListOf<Service>()
    /** Intents the app started for activities outside it, such as the VPN consent screen. */
    val asked = mutableListOf<Intent>()
    /**
     * Controllers of every opened activity, in the order opened, so leaveAndReturn and close can
     * drive their lifecycles.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()
    /** Set once the app goes: what it asks for after that is not started. */
    private var closing = false

    init {
        // Frames follow the clock instead of moving it on.
        ShadowChoreographer.setPaused(true)
        // Reset so the VPN counts as permitted unless a test sets a consent intent.
        ShadowVpnService.setPrepareResult(null)
        val remote = Robolectric.setupService(RemoteService::class.java)
        services += remote
        // Both the profile-manager action and a plain intent with no action are routed to the same
        // service's binder, so either binding reaches one RemoteService.
        for (action in listOf(RemoteService.ACTION_PROFILE_MANAGER, null)) {
            val intent = Intent(app, RemoteService::class.java).setAction(action)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, RemoteService::class.java), remote.onBind(intent))
        }
    }

    /** Opens an activity from [intent], as the launcher or the app asks. */
    fun open(intent: Intent): Activity {
        // The intent must name an explicit component, or the !! throws.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup takes the new activity to resumed, and it becomes the current one.
        return Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get().also { activity = it }
    }

    /** Opens the app as the launcher does. */
    fun launch() = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** Starts what the app asked for since the last step: services, then the newest activity. */
    fun step() {
        // After close, requests are ignored, so destroyed screens start nothing.
        if (closing) return
        while (true) {
            // Every pending service start is handled before any activity.
            val intent = shadowOf(app).nextStartedService ?: break
            val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
            // A service that runs and has not stopped itself takes the start; else a new one is made.
            val running = services.lastOrNull { it.javaClass == cls && !shadowOf(it).isStoppedBySelf }
            // Each start is delivered with start id 1.
            if (running != null) running.onStartCommand(intent, 0, 1)
            else services += Robolectric.buildService(cls, intent).create().startCommand(0, 1).get()
        }
        // Starts made from an activity are recorded on that activity's shadow, so it is checked
        // before the application's.
        val next = activity?.let { shadowOf(it).nextStartedActivity } ?: shadowOf(app).nextStartedActivity
        // At most one activity opens per step; an intent from outside the app's package is only
        // recorded.
        if (next?.component?.packageName == app.packageName) open(next) else next?.let { asked += it }
    }

    /** Runs the app for [millis] of its clock, a few milliseconds of real time for each step. */
    fun run(millis: Long, stepMillis: Long = 100) {
        // Whole steps only: run(1050) makes ten steps, and anything under one step makes none and
        // only drains the queue.
        repeat((millis / stepMillis).toInt()) {
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS)
            // The short real sleep gives work on other threads time to post back to the main
            // looper before step runs.
            Thread.sleep(2)
            step()
        }
        // Runs what is due at the clock time reached, without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The user leaves the app, as the Home button does, and comes back to the screen shown. */
    fun leaveAndReturn() {
        // Only the top screen is paused and stopped, then brought back.
        screens.last().pause().stop()
        run(100)
        screens.last().restart().resume()
        run(100)
    }

    /** Closes every screen and service, as the system does when the app goes, and waits until their work has ended. */
    fun close() {
        closing = true
        // Every screen is destroyed in the order opened, then every service.
        screens.forEach { it.pause().stop().destroy() }
        services.forEach { it.onDestroy() }
        // Each opened activity is cast to CoroutineScope, so all of them must be one; waiting for
        // their jobs keeps their work out of the next test.
        runUntil { StatusProvider.currentProfile == null && screens.all { (it.get() as CoroutineScope).coroutineContext.job.isCompleted } }
    }

    /** Runs the app, 100 ms of its clock a step, until [done]: at most 30 s of real time. */
    fun runUntil(done: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
        while (!done()) {
            // The limit is real time, not the app's clock.
            check(System.nanoTime() < end) { "timed out" }
            run(100)
        }
    }

    /** Runs [block] on the service's ProfileManager as the app does, and returns its result. */
    fun <T> await(block: suspend ProfileManager.() -> T): T {
        // The block runs on the main thread, which only run moves on, so it is waited for with
        // runUntil rather than by blocking.
        val result = MainScope().async { withProfile(block) }
        runUntil { result.isCompleted }
        // result has completed by now, so runBlocking returns at once and rethrows the block's
        // exception if it failed.
        return runBlocking { result.await() }
    }
}
