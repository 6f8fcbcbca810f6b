package start

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.cyralix.power.service.RemoteService
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVpnService

/**
 * What Android does for the app, which Robolectric leaves to its caller: binds RemoteService for
 * the app, creates the services and the activities the app starts, and runs the clock.
 */
class Host {
    private val app = RuntimeEnvironment.getApplication()
    var activity: Activity? = null
        private set
    val services = mutableListOf<Service>()

    init {
        // Frames follow the clock instead of moving it on.
        ShadowChoreographer.setPaused(true)
        ShadowVpnService.setPrepareResult(null)
        val remote = Robolectric.setupService(RemoteService::class.java)
        services += remote
        for (action in listOf(RemoteService.ACTION_PROFILE_MANAGER, null)) {
            val intent = Intent(app, RemoteService::class.java).setAction(action)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, RemoteService::class.java), remote.onBind(intent))
        }
    }

    /** Opens an activity from [intent], as the launcher or the app asks. */
    fun open(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get().also { activity = it }
    }

    /** Starts what the app asked for since the last step: services, then the newest activity. */
    fun step() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
            // A service that runs and has not stopped itself takes the start; else a new one is made.
            val running = services.lastOrNull { it.javaClass == cls && !shadowOf(it).isStoppedBySelf }
            if (running != null) running.onStartCommand(intent, 0, 1)
            else services += Robolectric.buildService(cls, intent).create().startCommand(0, 1).get()
        }
        val next = activity?.let { shadowOf(it).nextStartedActivity } ?: shadowOf(app).nextStartedActivity
        if (next != null) open(next)
    }

    /** Runs the app for [millis] of its clock, a few milliseconds of real time for each step. */
    fun run(millis: Long, stepMillis: Long = 100) {
        repeat((millis / stepMillis).toInt()) {
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS)
            Thread.sleep(2)
            step()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
