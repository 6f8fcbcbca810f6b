/*
 * Base for the app's screens: onCreate launches main on the main-thread scope and finishes the
 * activity when main returns, while lifecycle callbacks and service broadcasts are queued as
 * events main can read. onDestroy cancels the scope, stopping main, and drops the broadcast
 * observer. The ad and VPN helpers read stored counters and the service's status.
 */
package com.cyralix.caltanor

import adtypes.AdType
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import app.remote.RemoteSetup
import app.settings.UiPreferences
import app.status.StatusClient
import caltanor.util.ActivityResultLifecycle
import design.BasePage
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The activity every screen extends: it runs the screen's [main] in its own scope, shows the page
 * the screen loads, and feeds [activityEvents] from its own life and the service's broadcasts.
 */
abstract class BaseActivity<D : BasePage<*>> : AppCompatActivity(), CoroutineScope by MainScope() {
    /**
     * Unlimited capacity, so trySend from callbacks never suspends and fails only once the channel
     * is closed.
     */
    val activityEvents = Channel<InternalActivityEvent>(Channel.UNLIMITED)
    val uiStore by lazy { UiPreferences(this) }
    var design: D? = null
        private set
    /**
     * One stored lambda, so onDestroy removes exactly the instance onCreate added.
     */
    private val forward: (InternalActivityEvent) -> Unit = { activityEvents.trySend(it) }
    private var nextRequest = 0

    abstract suspend fun main()

    fun loadPage(page: D) {
        design = page
        setContentView(page.rootView)
    }

    /** Whether the service runs the VPN now. */
    fun isVpnActive() = StatusClient(this).query() != null

    /**
     * Whether ads of this type are off: once shown, their clicks per hundred shows have reached the
     * type's ctr threshold.
     */
    fun isAdDisabled(type: AdType): Boolean {
        val (shows, clicks, ctr) = when (type) {
            AdType.NATIVE -> Triple(uiStore.getNatShow(), uiStore.getNatClick(), uiStore.getNatCtr())
            AdType.INTERSTITIAL -> Triple(uiStore.getIntShow(), uiStore.getIntClick(), uiStore.getIntCtr())
            AdType.INTERSTITIAL_REWARD -> Triple(uiStore.getIntRewardShow(), uiStore.getIntRewardClick(), uiStore.getIntRewardCtr())
        }
        // Zero shows never disables. Example: 200 shows, 6 clicks and ctr 3 give 600 against 600,
        // so the type is off; 5 clicks give 500 and keep it on.
        return shows > 0 && clicks * 100 >= ctr * shows
    }

    /** Asks the system for the VPN permission through [intent] and waits for the answer. */
    suspend fun <I, O> launchVpnIntent(contract: ActivityResultContract<I, O>, intent: I): O =
        ActivityResultLifecycle().use { markStarted ->
            suspendCancellableCoroutine { continuation ->
                val launcher = activityResultRegistry.register("vpn:${nextRequest++}", this, contract) { continuation.resume(it) }
                // The registration above takes a new key on each call (vpn:0, vpn:1 and so on), so
                // two requests never share an entry; its result resumes the suspended caller.
                markStarted()
                launcher.launch(intent)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RemoteSetup.broadcasts.observers.add(forward)
        // Queued before main starts, so Create is the first event main reads.
        activityEvents.trySend(InternalActivityEvent.Create)
        launch {
            main()
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        activityEvents.trySend(InternalActivityEvent.BindService)
    }

    override fun onStop() {
        super.onStop()
        activityEvents.trySend(InternalActivityEvent.Stop)
    }

    override fun onDestroy() {
        activityEvents.trySend(InternalActivityEvent.Destroy)
        RemoteSetup.broadcasts.observers.remove(forward)
        // Cancels main, so the finish after it never runs on this path.
        cancel()
        super.onDestroy()
    }
}
