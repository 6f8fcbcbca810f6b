/*
 * Drives the real VPN service end to end under Robolectric. It binds RemoteService, builds a File
 * profile whose config points at two local ports, starts TunService the way the app does, and then
 * talks to the running core through withClash and withProfile. Coroutines started on the main
 * dispatcher and the broadcasts run only when the main looper is idled, so each step is followed
 * by pump or await, which idle it until a condition holds. Broadcasts from the service collect in
 * received, and the tests read their order and extras to tell a start, a reload and a stop apart.
 * Each test that starts the service stops it with ACTION_STOP.
 */
package com.cyralix.power.service

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import app.status.StatusClient
import broadcast.sendBroadcastSelf
import clash.startClashService
import clash.withClash
import clash.withProfile
import com.cyralix.power.core.bridge.Bridge
import com.cyralix.power.core.model.ConfigurationOverride
import com.cyralix.power.core.model.LogMessage
import com.cyralix.power.core.model.LogMessage.Level
import com.cyralix.power.core.model.ProxyGroup.Proxy.Type
import com.cyralix.power.core.model.TunnelState
import com.cyralix.power.service.model.Profile
import config.Slots.Slot
import core.App
import intents.BroadcastPermissions
import intents.Intents
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.util.Collections
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowVpnService
import proxy.ProxySort

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ClashServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val received = mutableListOf<Intent>()
    private val loopback = InetAddress.getByName("127.0.0.1")
    /**
     * A listening socket on a free loopback port that is never accepted on. Connections still
     * complete through its backlog, so the proxy named Open is expected to get a measured delay.
     */
    private val open = ServerSocket(0, 50, loopback)
    /**
     * Binds a free port and closes it at once, leaving a port number that nothing listens on. The
     * proxy named Closed uses it and is expected to be unreachable.
     */
    private val closed = ServerSocket(0, 50, loopback).use { it.localPort }
    /**
     * Proxy is a select group of Closed, Open and DIRECT. Auto is a url-test group over Open,
     * which the tests expect getGroupNames(true) to leave out. The file rule provider is what
     * providerList later reports.
     */
    private val config = "proxies:\n" +
        "  - {name: Open, type: socks5, server: 127.0.0.1, port: ${open.localPort}}\n" +
        "  - {name: Closed, type: http, server: 127.0.0.1, port: $closed}\n" +
        "proxy-groups:\n  - {name: Proxy, type: select, proxies: [Closed, Open, DIRECT]}\n" +
        "  - {name: Auto, type: url-test, proxies: [Open]}\n" +
        "rule-providers:\n  rules: {type: file, path: rules.yaml}\n"

    @Before
    fun bindRemoteService() {
        App.baseContext = app
        val service = Robolectric.setupService(RemoteService::class.java)
        // Both binds are answered by the one RemoteService instance: the one with the
        // profile-manager action and the one with no action.
        for (action in listOf(RemoteService.ACTION_PROFILE_MANAGER, null)) {
            val intent = Intent(app, RemoteService::class.java).setAction(action)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, RemoteService::class.java), service.onBind(intent))
        }
        // Setting up the service can record start requests. Clearing them lets nextStartedService
        // in start() return the one that startClashService asked for.
        shadowOf(app).clearStartedServices()
        val filter = IntentFilter(Intents.ACTION_STARTED).apply { addAction(Intents.ACTION_STOPPED); addAction(Intents.ACTION_PROFILE_LOADED) }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received += intent
            }
        }
        // Only these three actions are collected, in arrival order, and the tests compare them as
        // whole lists.
        app.registerReceiver(receiver, filter, BroadcastPermissions.RECEIVER_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED)
    }

    @After
    fun closePort() = open.close()

    /** Runs the main looper (where the app's coroutines and the broadcasts run) until [done]. */
    private fun pump(done: () -> Boolean) {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (!done()) {
            // The done check comes first, so a condition that already holds never times out. After
            // 10 seconds the test fails with timed out instead of hanging.
            check(System.nanoTime() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The pause gives threads other than the main one time to post their results before
            // the next idle.
            Thread.sleep(1)
        }
    }

    private fun <T> await(block: suspend () -> T): T {
        // Started on the main dispatcher, the block makes progress only while pump idles the
        // looper. runBlocking then returns its value or rethrows its exception on the test thread.
        val result = MainScope().async { block() }
        pump { result.isCompleted }
        return runBlocking { result.await() }
    }

    private fun actions() = received.map { it.action }

    /** Makes, commits and activates a File profile holding [text]. */
    private fun activeProfile(name: String, text: String): UUID = await {
        withProfile {
            // createProfile with an empty source gives an empty pending copy. The text goes into
            // pending storage, registerCallback commits it, and activateProfile makes the profile
            // active.
            val id = createProfile(Profile.Type.File, name, "")
            app.pendingDir.resolve("$id/config.yaml").writeText(text)
            registerCallback(id, null)
            activateProfile(id)
            id
        }
    }

    /** Starts the VPN service as the app does, the VPN being allowed. */
    private fun start() {
        // A null prepare result means no consent intent is needed, so startClashService returns
        // null and records a service start instead.
        ShadowVpnService.setPrepareResult(null)
        assertNull(app.startClashService())
        // Builds TunService from that recorded start intent and runs only onCreate. The broadcasts
        // awaited afterwards show that it came up.
        Robolectric.buildService(TunService::class.java, shadowOf(app).nextStartedService).create()
    }

    @Test
    fun serviceRunsTheActiveProfileUntilStopped() {
        activeProfile("Home", config)
        start()
        pump { Intents.ACTION_STARTED in actions() }
        // The profile-loaded broadcast comes before the start, with nothing in between.
        assertEquals(listOf(Intents.ACTION_PROFILE_LOADED, Intents.ACTION_STARTED), actions())
        assertEquals("Home", StatusClient(app).query())

        val (names, group) = await {
            // healthCheck runs before getProxyGroup so the delays it measures are present. Sorting
            // by Delay puts Open first, then Closed, then DIRECT.
            withClash { listOf(getGroupNames(true), getGroupNames(false)) to run { healthCheck("Proxy"); getProxyGroup("Proxy", ProxySort.Delay) } }
        }
        assertEquals(listOf(listOf("Proxy"), listOf("Proxy", "Auto")), names)
        assertEquals(listOf("Open" to Type.Socks5, "Closed" to Type.Http, "DIRECT" to Type.Direct), group.proxies.map { it.name to it.type })
        assertTrue(group.proxies[0].delay < Bridge.UNREACHABLE)
        assertEquals(Bridge.UNREACHABLE, group.proxies[1].delay)

        val (now, mode, providers) = await {
            withClash {
                saveSelection("Proxy", "Open")
                setOverride(Slot.Session, ConfigurationOverride(TunnelState.Mode.Global))
                Triple(getProxyGroup("Proxy", ProxySort.Default).now, tunnelState.mode, providerList.map { it.name })
            }
        }
        assertEquals(Triple("Open", TunnelState.Mode.Global, listOf("rules")), Triple(now, mode, providers))

        // Writes 1500 zero bytes from the peer side of the tun device. The surrounding pump
        // retries until fetchTraffic reports exactly 1500, since the count may arrive later.
        Bridge.tunPeer!!.write(ByteBuffer.wrap(ByteArray(1500)))
        pump { await { withClash { fetchTraffic() } } == 1500L }

        // Activating another profile while running must reload the core. Renaming the group to
        // Relay makes that reload visible through getGroupNames.
        activeProfile("Work", config.replace("Proxy", "Relay"))
        pump { await { withClash { getGroupNames(false) } } == listOf("Relay", "Auto") }
        assertEquals("Work", StatusClient(app).query())

        app.sendBroadcastSelf(Intent(Intents.ACTION_STOP))
        pump { Intents.ACTION_STOPPED in actions() }
        // A stop requested through ACTION_STOP carries no stop reason, unlike the failed start in
        // the last test.
        assertNull(received.last().getStringExtra(Intents.EXTRA_STOP_REASON))
        assertNull(StatusClient(app).query())
        // The Session override set earlier has been dropped once the service stops.
        assertNull(await { withClash { getOverride(Slot.Session).mode } })
    }

    @Test
    fun aCommitOfTheActiveProfileReachesTheRunningCore() {
        val id = activeProfile("Home", config)
        start()
        pump { Intents.ACTION_STARTED in actions() }
        // The profile's source drops a proxy from its group, and the new copy is committed: the selection stays.
        await {
            // The selection is saved before the edit, so the check below shows that it survives
            // the reload.
            withClash { saveSelection("Proxy", "DIRECT") }
            withProfile {
                // scheduleProfile with an empty source, then writing the pending file and calling
                // registerCallback, is the same sequence activeProfile uses to fill and commit a
                // File profile.
                scheduleProfile(id, "Home", "", 0)
                app.pendingDir.resolve("$id/config.yaml").writeText(config.replace("[Closed, ", "["))
                registerCallback(id, null)
            }
        }
        // Expects the remaining proxies Open and DIRECT, followed by the selection, which is still
        // DIRECT.
        pump { await { withClash { getProxyGroup("Proxy", ProxySort.Default).run { proxies.map { it.name } + now } } } == listOf("Open", "DIRECT", "DIRECT") }
        app.sendBroadcastSelf(Intent(Intents.ACTION_STOP))
        pump { Intents.ACTION_STOPPED in actions() }
    }

    @Test
    fun aRegisteredCallbackReceivesTheCoresLogUntilUnregistered() {
        activeProfile("Home", config)
        start()
        pump { Intents.ACTION_STARTED in actions() }
        // Synchronized because the callback can run on a thread other than the test's.
        val lines = Collections.synchronizedList(mutableListOf<LogMessage>())
        val since = Date()
        await { withClash { registerCallback { lines += it }; healthCheck("Proxy") } }
        // Expects one line per proxy with a result: a Warning for Closed and an Info with a delay
        // for Open, and none for DIRECT. The regex masks the measured number.
        assertEquals(listOf(Level.Warning to "Closed in Proxy: unreachable", Level.Info to "Open in Proxy: ? ms"),
            lines.map { it.level to it.message.replace(Regex("\\d+ ms"), "? ms") })
        assertTrue(lines.all { !it.time.before(since) })
        // After registerCallback(null), a second health check must add no lines.
        await { withClash { registerCallback(null); healthCheck("Proxy") } }
        assertEquals(2, lines.size)
        app.sendBroadcastSelf(Intent(Intents.ACTION_STOP))
        pump { Intents.ACTION_STOPPED in actions() }
    }

    @Test
    fun nothingRunsWithoutVpnPermissionOrWithABrokenConfig() {
        // A non-null prepare result is a consent intent the app would have to show, so no service
        // start may be recorded.
        ShadowVpnService.setPrepareResult(Intent())
        assertNotNull(app.startClashService())
        assertNull(shadowOf(app).nextStartedService)

        val id = activeProfile("Home", config)
        // Overwrites the imported copy, which is what the service loads, with text that fails to
        // parse.
        app.importedDir.resolve("$id/config.yaml").writeText("proxies: [")
        start()
        pump { Intents.ACTION_STOPPED in actions() }
        // A failed start sends only ACTION_STOPPED, with no profile-loaded or started broadcast
        // before it.
        assertEquals(listOf(Intents.ACTION_STOPPED), actions())
        assertTrue(received[0].getStringExtra(Intents.EXTRA_STOP_REASON)!!.startsWith("Invalid YAML"))
        assertNull(StatusClient(app).query())
    }
}
