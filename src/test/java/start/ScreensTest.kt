/*
 * Drives the main, result and proxy screens and the quick settings tile through Host, over
 * profiles the app fetches from a local HTTP server. The server answers every path with the YAML
 * in served, which lists a socks5 proxy on a listening socket and an http proxy on a port closed
 * at once. The one exception is the path in broken, which gets cut-off YAML. Remote config values
 * are swapped by reflection, and until runs the app while dismissing any dialog still showing, as
 * a user closing ads would. close tears everything down after each test.
 */
package start

import adtypes.AdType
import android.app.Activity
import android.content.Intent
import android.service.quicksettings.Tile
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.settings.UiPreferences
import app.status.StatusClient
import clash.withClash
import clash.withProfile
import com.cyralix.caltanor.PowerMainActivity
import com.cyralix.caltanor.PowerProxyActivity
import com.cyralix.caltanor.PowerResultActivity
import com.cyralix.caltanor.PowerTileService
import com.cyralix.caltanor.R
import com.cyralix.power.core.bridge.Bridge
import com.cyralix.power.service.ShadowDocumentsProvider
import com.cyralix.power.service.importedDir
import com.cyralix.power.service.model.Profile
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import proxy.ProxySort
import remoteconfig.RemoteConfigManager

/** The main, result and proxy screens and the tile, driven as a user would over an imported profile. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowDocumentsProvider::class], instrumentedPackages = ["com.cyralix.caltanor", "util", "ads", "app.settings"])
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A var, so a test can close it and make a new Host, as when the app is opened again.
     */
    private var host = Host()
    private val ui = UiPreferences(app)
    private val loopback = InetAddress.getByName("127.0.0.1")
    /**
     * Port 0 picks a free port; this socket stays open and listening, so the Open proxy can be
     * reached.
     */
    private val open = ServerSocket(0, 50, loopback)
    /**
     * The socket is bound only to learn a free port and is closed at once, so connections to
     * Closed are refused.
     */
    private val closed = ServerSocket(0, 50, loopback).use { it.localPort }
    /**
     * Volatile because the server's thread reads served and broken while the test thread changes
     * them.
     */
    @Volatile
    private var served = "proxies:\n  - {name: Open, type: socks5, server: 127.0.0.1, port: ${open.localPort}}\n" +
        "  - {name: Closed, type: http, server: 127.0.0.1, port: $closed}\n" +
        "proxy-groups:\n  - {name: Proxy, type: select, proxies: [Closed, Open]}\n"
    /** The path whose source is broken: it answers a cut-off YAML. */
    @Volatile
    private var broken = ""
    private val server = HttpServer.create(InetSocketAddress(loopback, 0), 0).apply {
        createContext("/") { exchange ->
            val body = (if (exchange.requestURI.path == broken) "proxies: [" else served).toByteArray()
            // The length is known before writing, and closing the body with use ends the exchange.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    /** Replaces the values the remote config stand-in answers from. */
    private fun remoteValues(values: HashMap<String, String>) =
        FirebaseRemoteConfig::class.java.getDeclaredField("values").apply { isAccessible = true }.set(FirebaseRemoteConfig.getInstance(), values)

    /** Restores the remote config, which would outlive the test in this sandbox. */
    @After
    fun close() {
        host.close()
        remoteValues(HashMap())
        open.close()
        server.stop(0)
    }

    /** Runs the app until [done], closing each ad shown as a user would. */
    private fun until(done: () -> Boolean) {
        // At most 500 steps of 100 ms, fifty seconds of the app's clock.
        repeat(500) {
            if (done()) return
            // Only a dialog still showing is dismissed.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.dismiss()
            host.run(100)
        }
        // done gets one last check after the final step.
        check(done()) { "timed out" }
    }

    private fun <T> await(block: suspend () -> T): T {
        val result = MainScope().async { block() }
        until { result.isCompleted }
        return runBlocking { result.await() }
    }

    /** Makes a Url profile fetched from the test's server the active one. */
    private fun activeProfile(name: String) = await {
        // Each call makes a new Url profile pointed at the server path named after it, and
        // activates it, so the last one made is the active one.
        withProfile {
            val id = createProfile(Profile.Type.Url, name, "")
            scheduleProfile(id, name, "http://127.0.0.1:${server.address.port}/$name", 0)
            registerCallback(id, null)
            activateProfile(id)
            id
        }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** The proxy row of [name] on the proxy screen, once shown. */
    private fun row(name: String) = (host.activity as? PowerProxyActivity)?.let { views(it.window.decorView) }?.firstOrNull { it is TextView && it.text.startsWith("$name ") }

    /**
     * The current choice in the group named Proxy, as the core reports it.
     */
    private fun selected() = await { withClash { getProxyGroup("Proxy", ProxySort.Default).now } }

    /** Taps [id] on [activity] and runs the app until another result screen opens. */
    private fun tapToResult(activity: Activity, id: Int): Activity {
        // Recorded before the tap, so until waits for a new result screen and not the one already
        // on top.
        val shown = host.activity
        activity.findViewById<View>(id).performClick()
        until { host.activity !== shown && host.activity is PowerResultActivity }
        return host.activity!!
    }

    @Test
    fun mainScreenConnectsAndStopsAndTakesTheRemoteConfigAndAProxyPicked() {
        // Home is activated last, so it is the active profile.
        val away = activeProfile("Away")
        val id = activeProfile("Home")
        // The remote config answers a newer profileConf and thresholds of its own, as its server would.
        val remote = mapOf("profileConf" to "1", "ctrThreshold" to """{"ctr_nat": 7, "ctr_int": 8, "ctr_int_reward": 9}""")
        // Keys not set in remote fall back to the map's own values.
        remoteValues(object : HashMap<String, String>() {
            override fun get(key: String) = remote[key] ?: super.get(key)
        })
        // The newer profileConf updates every profile: Away's source is broken at that moment, Home's has changed.
        val before = app.importedDir.resolve("$away/config.yaml").readText()
        // Away's source answers cut-off YAML, while Home's gains a comment line, so its new config
        // differs from the old.
        broken = "/Away"
        served += "# updated\n"

        // Opened on a stopped VPN, the main screen connects, picks the reachable proxy, then shows the result.
        val main = host.open(Intent(app, PowerMainActivity::class.java))
        until { host.activity is PowerResultActivity }
        val connected = app.getString(R.string.result_connected)
        assertEquals(listOf("Open", connected), listOf(R.id.proxyText, R.id.resultText).map { host.activity!!.text(it) })
        // StatusClient answers the running profile's name, and null once the VPN is stopped.
        assertEquals(listOf("Home", "Open", "Open"), listOf(StatusClient(app).query(), ui.getProxyLastName(), selected()))
        assertEquals(listOf("Home", "Rule", "Disconnect"), listOf(R.id.profileText, R.id.modeText, R.id.toggle).map { main.text(it) })
        // Reading may throw while the file is being written, so a failure counts as not yet
        // updated.
        until { runCatching { app.importedDir.resolve("$id/config.yaml").readText() }.getOrNull() == served }
        assertEquals(before, app.importedDir.resolve("$away/config.yaml").readText())
        // Thresholds come from the JSON keys in their order; the version is the remote string read
        // back as a Long.
        assertEquals(listOf<Any>(7, 8, 9, 1L), listOf(ui.getNatCtr(), ui.getIntCtr(), ui.getIntRewardCtr(), ui.getProfileVersion()))

        // Each tick shows the traffic.
        Bridge.tunPeer!!.write(ByteBuffer.wrap(ByteArray(1500)))
        // The main screen's traffic text must reach the formatted size of those 1500 bytes.
        until { main.text(R.id.trafficText) == "1.50 kB" }

        // The first tap stops the VPN and opens a result screen saying it is not connected.
        val stopped = tapToResult(main, R.id.toggle)
        assertEquals(listOf(null, app.getString(R.string.result_not_connected), "Connect"), listOf(StatusClient(app).query(), stopped.text(R.id.resultText), main.text(R.id.toggle)))
        // The second tap connects again, keeping the proxy that was picked.
        assertEquals(listOf("Home", connected, "Open"), tapToResult(main, R.id.toggle).let { listOf(StatusClient(app).query(), it.text(R.id.resultText), it.text(R.id.proxyText)) })

        main.findViewById<View>(R.id.proxyText).performClick()
        // Tapping the proxy name opens the proxy screen; the wait lasts until its Closed row is
        // laid out.
        until { row("Closed") != null }
        val proxies = host.activity!!
        row("Closed")!!.performClick()
        // Picking a row finishes the proxy screen.
        until { proxies.isFinishing }
        // The pick is saved in preferences together with its group's name, and selected in the
        // core.
        assertEquals(listOf("Closed", "Proxy", "Closed"), listOf(ui.getProxyLastName(), ui.getProxyLastGroup(), selected()))
        // Stopped by its toggle, the screen does not connect again on the service's stop.
        tapToResult(main, R.id.toggle)
        // Two seconds give any reconnect set off by the service's stop time to happen.
        host.run(2000)
        assertEquals(null, StatusClient(app).query())
    }

    @Test
    fun theResultScreenOpensAlsoWhenTheInterstitialFailsToShow() {
        activeProfile("Home")
        // The show fails once, yet the result screen must still open.
        MobileAds.failNextShow("The app is not in the foreground")
        host.open(Intent(app, PowerMainActivity::class.java))
        until { host.activity is PowerResultActivity }
    }

    @Test
    fun aThresholdThatIsNoJsonObjectIsReportedAsNoConfig() {
        // A threshold that is not a JSON object must lead to an empty parameter map.
        remoteValues(hashMapOf("ctrThreshold" to ""))
        var params: Map<String, Any>? = null
        // The manager's fields are set directly and a successful fetch is delivered by hand, so no
        // real fetch runs.
        RemoteConfigManager().apply { remoteConfig = FirebaseRemoteConfig.getInstance(); mListener = { params = it } }.onFetchComplete(Tasks.forResult(true))
        assertEquals(emptyMap<String, Any>(), params)
    }

    /** In a sandbox of its own, where RemoteSetup starts afresh as in a new process. */
    @Test
    @Config(instrumentedPackages = ["app.remote"])
    fun adCountsOverTheirCtrAreZeroedByTheFirstTickADayAfterTheInstallAlsoWhenTheAppWasOpenedAgain() {
        activeProfile("Home")
        // Show and click counts set above their thresholds.
        ui.setIntShow(3); ui.setIntClick(1); ui.setNatShow(4); ui.setNatClick(2)
        val counts = { listOf(ui.getIntShow(), ui.getIntClick(), ui.getNatShow(), ui.getNatClick()) }
        val first = host.open(Intent(app, PowerMainActivity::class.java)) as PowerMainActivity
        until { host.activity is PowerResultActivity }
        host.run(2000)
        // The first run leaves the counts as they were and keeps both ad types off.
        assertEquals(listOf(3, 1, 4, 2), counts())
        assertEquals(listOf(true, true), listOf(AdType.INTERSTITIAL, AdType.NATIVE).map { first.isAdDisabled(it) })
        // The first Host is closed before the clock moves, as the app goes away.
        host.close()

        // The app closed, then opened again 25 hours later.
        ShadowSystemClock.advanceBy(Duration.ofHours(25))
        host = Host()
        val again = host.open(Intent(app, PowerMainActivity::class.java)) as PowerMainActivity
        // A tick of the reopened main screen must zero all four counts.
        until { counts() == listOf(0, 0, 0, 0) }
        assertEquals(listOf(false, false), listOf(AdType.INTERSTITIAL, AdType.NATIVE).map { again.isAdDisabled(it) })
    }

    @Test
    fun tileStartsAndStopsTheVpnAndFollowsTheBroadcasts() {
        activeProfile("Home")
        // The tile service is created but not bound; its tile is read directly.
        val service = Robolectric.buildService(PowerTileService::class.java).create().get()
        val tile = service.qsTile
        val state = { tile.state to tile.label.toString() }
        service.onStartListening()
        // With the VPN stopped, the tile is inactive and shows the app's label.
        assertEquals(Tile.STATE_INACTIVE to "Caltanor", state())
        service.onClick()
        // A click starts the VPN, and the tile turns active.
        until { tile.state == Tile.STATE_ACTIVE }
        assertEquals(Tile.STATE_ACTIVE to "Caltanor", state())
        activeProfile("Work")
        // Activating another profile while running puts that profile's name on the tile.
        until { tile.label == "Work" }
        service.onClick()
        // A second click stops the VPN, and the label goes back to the app's.
        until { tile.state == Tile.STATE_INACTIVE }
        assertEquals(Tile.STATE_INACTIVE to "Caltanor", state())
        service.onStopListening()
    }
}
