/*
 * Launches the app as the launcher does, through Host, and follows the loading screen to the main
 * screen on the app's clock, with ad loads and shows made to fail on demand. The tests cover
 * analytics and ad setup, the loading bar's progress each second, and the profile made from the
 * bundled file. They also check when the main screen opens with and without an interstitial, the
 * stored show and click counts, broadcast delivery after the app was left, and the VPN consent
 * path. Each test gets a fresh Host, which close tears down afterwards.
 */
package start

import ads.AdsManager
import adtypes.AdType
import analytics.AppHolder
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.remote.RemoteSetup
import app.settings.UiPreferences
import broadcast.sendBroadcastSelf
import com.cyralix.caltanor.InternalActivityEvent
import com.cyralix.caltanor.PowerMainActivity
import com.cyralix.caltanor.PowerStartActivity
import com.cyralix.caltanor.R
import com.cyralix.power.service.ShadowDocumentsProvider
import com.cyralix.power.service.TunService
import com.cyralix.power.service.importedDir
import com.cyralix.power.service.model.Profile
import com.google.android.gms.ads.MobileAds
import intents.Intents
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVpnService

/** The app opened from its launcher intent: MainApplication, the loading screen's course, the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowDocumentsProvider::class], instrumentedPackages = ["com.cyralix.caltanor", "util", "ads"])
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Host()

    /**
     * Closing waits until screens and the profile have ended, so no work from one test runs into
     * the next.
     */
    @After
    fun close() = host.close()

    /** The second of the app's clock at which the main screen opens. */
    private fun mainOpensAt() = (1..20).first { host.run(1000); host.activity is PowerMainActivity }

    @Test
    fun applicationSetsUpAnalyticsAndAds() {
        host.launch()
        // One second of clock is enough for the interstitial to have loaded.
        host.run(1000)
        assertTrue(AdsManager.instance.isLoaded(AdType.INTERSTITIAL))
        AppHolder.instance.logEvent("opened", Bundle())
        // Both analytics loggers must have logged the event under their own tags.
        for (tag in listOf("FirebaseAnalytics", "AppEventsLogger")) assertTrue(ShadowLog.getLogsForTag(tag).any { "opened" in it.msg })
    }

    @Test
    fun loadingBarFillsWithTheClock() {
        val page = (host.launch() as PowerStartActivity).design!!
        // The first sample is taken before the clock moves, then one each second, so the bar reads
        // 0 at start and 25 after four seconds.
        assertEquals(listOf(0, 6, 12, 18, 25), (0..4).map { if (it > 0) host.run(1000); page.binding.progressBar.progress })
    }

    @Test
    fun firstStartMakesTheActiveProfileFromTheBundledFileAndTheNextKeepsIt() {
        host.launch()
        // The profile is made asynchronously by the service, so the test runs the app until the
        // active profile exists.
        host.runUntil { host.await { getActiveProfile() } != null }
        val made = host.await { getAllProfiles() }
        // Exactly one profile must exist, of type File and active.
        assertEquals(listOf(Profile.Type.File to true), made.map { it.type to it.active })
        val bundled = app.resources.openRawResource(R.raw.bundled_profile).reader().readText()
        // The imported config must be the bundled raw file's text, stored under a directory named
        // by the profile's uuid.
        assertEquals(bundled, app.importedDir.resolve("${made[0].uuid}/config.yaml").readText())
        // A second launch in the same Host must find the profile and leave the list as it was,
        // adding none.
        host.launch()
        host.run(6000)
        assertEquals(made, host.await { getAllProfiles() })
    }

    @Test
    fun withoutAnAdTheMainScreenOpensOnceTheLoadHasFailed() {
        MobileAds.failNextLoad("no fill")
        host.launch()
        // mainOpensAt counts seconds from this point, one run(1000) each, so the main screen opens
        // in the fifth second.
        assertEquals(5, mainOpensAt())
        // With the load failed, no ad dialog may ever have been shown.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun withoutAnAnswerFromTheAdNetworkTheMainScreenOpensAt16Seconds() {
        MobileAds.failNextLoad("no fill")
        host.launch()
        host.run(100)
        // The ad network leaves the request unanswered.
        AdsManager.instance.states[AdType.INTERSTITIAL] = AdsManager.AdState.Loading
        assertEquals(16, mainOpensAt())
    }

    @Test
    fun anInterstitialThatFailsToShowLeavesForTheMainScreen() {
        // The show fails, yet the app must still leave for the main screen at the same second as
        // with no ad.
        MobileAds.failNextShow("The app is not in the foreground")
        host.launch()
        assertEquals(5, mainOpensAt())
    }

    @Test
    fun loadedInterstitialHoldsTheMainScreenUntilItClosesAndCountsItsShowAndClick() {
        host.launch()
        // After six seconds the interstitial is on screen as a dialog.
        host.run(6000)
        val ad = ShadowDialog.getLatestDialog()
        // Fourteen more seconds, twenty in all: the ad must still hold the start screen.
        host.run(14000)
        assertTrue(ad.isShowing && host.activity is PowerStartActivity)
        // Clicking the ad's view is what the app counts as a click.
        arrayListOf<View>().also { ad.window!!.decorView.findViewsWithText(it, "Placeholder interstitial ad", View.FIND_VIEWS_WITH_TEXT) }[0].performClick()
        ad.dismiss()
        // Once the ad is dismissed, the main screen must open within 100 ms.
        host.run(100)
        assertTrue(host.activity is PowerMainActivity)
        // One show and one click are stored for the interstitial.
        assertEquals(1 to 1, UiPreferences(app).run { getIntShow() to getIntClick() })
    }

    @Test
    fun interstitialStaysOffOnceItsClicksReachTheCtr() {
        // Ten shows with three clicks already stored put the interstitial over its threshold, so
        // none is shown and the main screen opens as with no ad.
        UiPreferences(app).run { setIntShow(10); setIntClick(3) }
        host.launch()
        assertEquals(5, mainOpensAt())
        assertNull(ShadowDialog.getLatestDialog())
    }

    /** In a sandbox of its own, where RemoteSetup starts afresh as in a new process. */
    @Test
    @Config(instrumentedPackages = ["app.remote"])
    fun eachBroadcastReachesTheScreensOnceAfterTheAppWasLeftAndOpenedAgain() {
        host.launch()
        // Each leave and return stops and restarts the top screen, giving the app two chances to
        // register its receivers again.
        host.leaveAndReturn()
        host.leaveAndReturn()
        val heard = mutableListOf<InternalActivityEvent>()
        val observer: (InternalActivityEvent) -> Unit = { heard += it }
        // The test adds an observer of its own to count how often the event is delivered.
        RemoteSetup.broadcasts.observers += observer
        RemoteSetup.broadcasts.context.sendBroadcastSelf(Intent(Intents.ACTION_PROFILE_LOADED))
        host.run(100)
        // Removed before the assertion, so the observer does not outlive this test.
        RemoteSetup.broadcasts.observers -= observer
        // Exactly one ProfileLoaded must arrive, although the screens were resumed twice.
        assertEquals(1, heard.count { it == InternalActivityEvent.ProfileLoaded })
    }

    @Test
    fun vpnPermissionIsAskedAndTheTunnelStartsOnceGranted() {
        MobileAds.failNextLoad("no fill")
        val consent = Intent("consent")
        // With a prepare result set, VpnService.prepare answers this consent intent. It has no
        // component, so Host.step records it in asked instead of opening it.
        ShadowVpnService.setPrepareResult(consent)
        host.launch()
        host.runUntil { host.asked.isNotEmpty() }
        // Cleared so that prepare now answers null, as when permission is held.
        ShadowVpnService.setPrepareResult(null)
        // Delivers RESULT_OK for the consent request to the screen that asked.
        shadowOf(host.activity).receiveResult(consent, Activity.RESULT_OK, null)
        host.run(1000)
        // The tunnel service is created by Host.step from the start the app requests.
        assertTrue(host.services.any { it is TunService })
    }
}
