/*
 * Robolectric tests for the ad layer. Each test starts loads and shows, then checks the ad states,
 * the order of listener callbacks and the analytics events logged. setUp routes analytics to a
 * recording listener alongside the Firebase and app-events listeners, and builds a resumed
 * activity to show ads in. Main-looper work runs only when idle() drains it, so asserting before
 * and after idle() separates a request from its completion.
 */
package ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import adtypes.AdShowMode
import adtypes.AdType
import analytics.AnalyticsListener
import analytics.AppHolder
import analytics.FirebaseAnalyticsListener
import analytics.LoggerAnalyticsListener
import com.cyralix.caltanor.R
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdsTest {
    /**
     * Every event the recording listener receives, in order, as name and parameters.
     */
    private val events = mutableListOf<Pair<String, Bundle>>()
    /**
     * The names of the state-listener callbacks, in the order they fire.
     */
    private val calls = mutableListOf<String>()
    private lateinit var activity: Activity

    private val stateListener = object : AdLoader.AdStateListener {
        override fun onLoad() { calls += "load" }
        override fun onShow() { calls += "show" }
        override fun onError() { calls += "error" }
        override fun onClick() { calls += "click" }
        override fun onReward() { calls += "reward" }
        override fun onClose() { calls += "close" }
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Set before any manager is built in the tests.
        AppContext.Companion.instance.application = app
        // The first listener records into events. The other two hand events to the Firebase and
        // app-events loggers, whose log output loggedBySdks searches.
        AppHolder.instance.analyticsListeners = listOf(
            AnalyticsListener { name, params -> events += name to params },
            FirebaseAnalyticsListener().apply { firebaseAnalytics = FirebaseAnalytics.getInstance(app) },
            LoggerAnalyticsListener().apply { fbLogger = AppEventsLogger.newLogger(app) })
        // setup() moves the activity through create, start and resume, so it can host dialogs and
        // content views.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Runs the main-looper tasks that are already due without advancing the clock; delayed tasks
     * keep waiting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * single throws when no event or more than one event has the name, so every use also asserts
     * the event fired exactly once.
     */
    private fun event(name: String) = events.single { it.first == name }.second

    /**
     * True only when both the Firebase and the app-events log tags hold a message containing the
     * name.
     */
    private fun loggedBySdks(name: String) = listOf("FirebaseAnalytics", "AppEventsLogger").all { tag ->
        ShadowLog.getLogsForTag(tag).any { it.msg.contains(name) }
    }

    @Test
    fun loadAllAdsMovesEveryTypeFromLoadingToLoaded() {
        // Uses the shared AdsManager.instance, while every other test builds its own manager.
        AdsManager.instance.loadAllAds()
        // Comparing sets checks that every type is in the same state, whatever the number of
        // types.
        assertEquals(setOf(AdsManager.AdState.Loading), AdsManager.instance.states.values.toSet())
        idle()
        assertEquals(setOf(AdsManager.AdState.Loaded), AdsManager.instance.states.values.toSet())
    }

    @OptIn(DelicateCoroutinesApi::class)
    @Test
    fun loadAdAllSuspendReturnsOnceEveryTypeSettled() {
        val manager = AdsManager()
        // The next load fails with "No fill"; the assertion at the end shows the interstitial ends
        // Failed.
        MobileAds.failNextLoad("No fill")
        // Under Robolectric, Dispatchers.Main runs on the main looper, so the coroutine advances
        // only when the looper is idled.
        val job = GlobalScope.launch(Dispatchers.Main) { manager.loadAdAllSuspend() }
        idle()
        // Running due tasks alone leaves the call suspended; advancing the clock 200 ms lets it
        // return. So it waits on delayed work and returns even though one type failed.
        assertFalse(job.isCompleted)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(job.isCompleted)
        assertEquals(AdsManager.AdState.Failed, manager.states[AdType.INTERSTITIAL])
    }

    @Test
    fun interstitialShowsLogsDisplayAndClosesAtItsPlace() {
        val manager = AdsManager()
        manager.loadAdOfType(AdType.INTERSTITIAL)
        idle()
        // An interstitial needs no container. onShow fires during showAd itself, before any idle.
        manager.showAd(activity, null, AdShowMode.MainInt, stateListener)
        assertEquals(listOf("show"), calls)
        // The event's name is "inte" and its place is the show mode's name.
        assertEquals("inte", event("sweet_display").getString("name"))
        assertEquals("MainInt", event("sweet_display").getString("place"))
        assertTrue(loggedBySdks("sweet_display"))
        // The interstitial shows as a dialog here, and dismissing it leads to onClose once the
        // looper runs.
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        assertEquals(listOf("show", "close"), calls)
        // The shown ad left its slot, and the load started at the show has filled it again.
        assertTrue(manager.loaders[AdType.INTERSTITIAL]!!.loadedAd.get().isLoaded())
    }

    @Test
    fun rewardedAdRewardsBeforeItCloses() {
        val manager = AdsManager()
        manager.loadAdOfType(AdType.INTERSTITIAL_REWARD)
        idle()
        // The rewarded ad shows the same way as the interstitial.
        manager.showAd(activity, null, AdShowMode.ConnectingIntReward, stateListener)
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        // The reward is reported after show and before close.
        assertEquals(listOf("show", "reward", "close"), calls)
        assertEquals("inte_reward", event("sweet_reward").getString("name"))
    }

    @Test
    fun nativeAdRendersInBothLayoutsAndLogsClick() {
        val manager = AdsManager()
        // Pairs each native place with whether its layout has a media view: the result layout has
        // one, the main layout does not.
        for ((place, medium) in listOf(AdShowMode.ResultNative to true, AdShowMode.MainNative to false)) {
            manager.loadAdOfType(AdType.NATIVE)
            idle()
            val container = FrameLayout(activity)
            // Puts the container in the activity's window before the ad view is added to it.
            activity.setContentView(container)
            manager.showAd(activity, container, place, stateListener)
            // The native ad view is added as the container's first child.
            val adView = container.getChildAt(0) as NativeAdView
            assertEquals("Placeholder ad", adView.findViewById<TextView>(R.id.headline).text)
            assertEquals(medium, adView.findViewById<android.view.View>(R.id.media_view) != null)
            val button = adView.findViewById<Button>(R.id.call_to_action)
            assertEquals("Open", button.text)
            button.performClick()
            // Each click is logged with the place that the ad was shown at.
            assertEquals(place.name, events.last { it.first == "sweet_click" }.second.getString("place"))
        }
        // Exactly one click event per round, so a click is never logged twice.
        assertEquals(2, events.count { it.first == "sweet_click" })
    }

    @Test
    fun failedLoadIsFailedLoggedAndTheNextLoadStartsAgain() {
        val manager = AdsManager()
        MobileAds.failNextLoad("No fill")
        manager.loadAdOfType(AdType.INTERSTITIAL)
        idle()
        assertEquals(AdsManager.AdState.Failed, manager.states[AdType.INTERSTITIAL])
        // The failure's message and the ad's short name are both logged.
        assertEquals("No fill", event("sweet_fail").getString("info"))
        assertEquals("inte", event("sweet_fail").getString("name"))
        val loader = manager.loaders[AdType.INTERSTITIAL]!!
        // After a failure, a direct loadAd starts a new load at once, before any idle, and its
        // success shows up in the manager's state.
        loader.loadAd()
        assertNotNull(loader.loadingAd.get())
        idle()
        assertEquals(AdsManager.AdState.Loaded, manager.states[AdType.INTERSTITIAL])
    }

    @Test
    fun releaseDestroysBothSlots() {
        // A loader built without a manager, with a callback that ignores both arguments.
        val loader = AdLoader(AdType.NATIVE) { _, _ -> }
        loader.loadAd()
        idle()
        val loaded = loader.loadedAd.get()
        assertTrue(loaded.isLoaded())
        // release empties the loaded slot and also makes the ad object itself report not loaded.
        loader.release()
        assertNull(loader.loadedAd.get())
        assertFalse(loaded.isLoaded())
        // A loader can load again after release, and a second release clears the load still in
        // flight.
        loader.loadAd()
        assertNotNull(loader.loadingAd.get())
        loader.release()
        assertNull(loader.loadingAd.get())
    }
}
