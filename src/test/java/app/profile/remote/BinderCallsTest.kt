/*
 * Checks that the two remote interfaces survive a round trip through their binder classes. Calls
 * made on ClashManagerProxy over ClashManagerStub, and on ProfileManagerProxy over
 * ProfileManagerDelegate, must reach the local implementations with the same arguments and bring
 * back equal results. The fixed IClashManager and ProfileManager objects answer from the fields
 * declared beside them. They append each mutating call and its arguments to calls, so each test
 * ends by comparing that list in call order. A last test sends a transaction under another
 * interface token, expects a SecurityException in the reply and expects calls to stay empty.
 */
package app.profile.remote

import android.os.Parcel
import com.cyralix.power.core.bridge.ClashException
import com.cyralix.power.core.model.ConfigurationOverride
import com.cyralix.power.core.model.FetchStatus
import com.cyralix.power.core.model.LogMessage
import com.cyralix.power.core.model.Provider
import com.cyralix.power.core.model.ProviderList
import com.cyralix.power.core.model.ProxyGroup
import com.cyralix.power.core.model.TunnelState
import com.cyralix.power.core.model.UiConfiguration
import com.cyralix.power.service.model.Profile
import config.Slots.Slot
import java.io.IOException
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import proxy.ProxySort

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BinderCallsTest {
    /**
     * One entry per recorded call: its label followed by its arguments. Getters and queries other
     * than getProxyGroup add nothing, so the expected lists name only mutating calls.
     */
    private val calls = mutableListOf<List<Any?>>()
    private val group = ProxyGroup(ProxyGroup.Proxy.Type.Selector, listOf(ProxyGroup.Proxy("jp", ProxyGroup.Proxy.Type.Trojan, 120)), "jp")
    private val providers = ProviderList(listOf(Provider("subs", Provider.ProviderType.Proxy, "HTTP", 99L)))
    private val log = LogMessage(7, LogMessage.Level.Info, "up", Date(1500))

    /**
     * Each getter returns a fixed value that the tests compare after the binder round trip.
     * registerCallback calls onLog once with log before it returns, which is why the first test
     * can check logs right after registering.
     */
    private val clash = object : IClashManager {
        override val tunnelState get() = TunnelState(TunnelState.Mode.Global)
        override val providerList get() = providers
        override val uptime get() = 42L
        override val uiConfiguration get() = UiConfiguration("Home")
        override fun registerCallback(callback: IClashManager.Callback?) { callback!!.onLog(log) }
        override fun setMode(mode: Slot) { calls += listOf("setMode", mode) }
        // Echoing the flag as text lets the caller check that the boolean crossed unchanged:
        // getGroupNames(true) must come back as auto and true.
        override fun getGroupNames(excludeNotSelectable: Boolean) = listOf("auto", excludeNotSelectable.toString())
        override fun isInGroup(group: String, name: String) = group == "auto" && name == "jp"
        override fun getOverride(slot: Slot) = ConfigurationOverride(if (slot == Slot.Session) TunnelState.Mode.Rule else null)
        override fun setOverride(slot: Slot, override: ConfigurationOverride) { calls += listOf("setOverride", slot, override) }
        override fun getProxyGroup(name: String, proxySort: ProxySort) = group.also { calls += listOf("getProxyGroup", name, proxySort) }
        override suspend fun healthCheck(group: String) { calls += listOf("healthCheck", group) }
        override suspend fun updateProvider(type: Provider.ProviderType, name: String) { calls += listOf("updateProvider", type, name) }
        override suspend fun saveSelection(group: String, name: String) { calls += listOf("saveSelection", group, name) }
        // 7 shifted left 32 is 30064771072, whose low 32 bits are all zero. A value narrowed to
        // Int anywhere on the way would arrive as 0 and fail the comparison.
        override fun fetchTraffic() = 7L shl 32
    }

    private val home = Profile(UUID.randomUUID(), "Home", Profile.Type.Url, "https://example.org/a.yaml", true, 900_000L, 1234L, true, false)
    private val status = FetchStatus(FetchStatus.Action.Fetch, listOf("subs"), 3, 10)
    private val profiles = object : ProfileManager {
        // Returns home's uuid whatever the arguments, so the caller's assertEquals only holds if
        // the UUID crossed intact.
        override suspend fun createProfile(type: Profile.Type, name: String, source: String) = home.uuid.also { calls += listOf("create", type, name, source) }
        // Keeps the high bits and sets the low bits to 1, so the result differs from its input and
        // shows that both halves of the UUID crossed.
        override suspend fun getProfileUuid(profileId: UUID) = UUID(profileId.mostSignificantBits, 1)
        // Logged as commit. The callback receives status once before the call returns, which the
        // test checks through statuses.
        override suspend fun registerCallback(profileId: UUID, callback: ProfileCallback?) { calls += listOf("commit", profileId); callback!!.updateStatus(status) }
        override suspend fun stopProfile(profileId: UUID) { calls += listOf("stop", profileId) }
        override suspend fun scheduleProfile(profileId: UUID, name: String, source: String, interval: Long) { calls += listOf("schedule", profileId, name, source, interval) }
        override suspend fun activateProfile(profileId: UUID) { calls += listOf("activate", profileId) }
        // Null for any id but home's, which lets the test check that a null Profile reply arrives
        // as null.
        override suspend fun getProfile(profileId: UUID) = home.takeIf { it.uuid == profileId }
        override suspend fun getAllProfiles() = listOf(home, home)
        override suspend fun getActiveProfile() = home
        override suspend fun saveProfile(profile: Profile) { calls += listOf("save", profile) }
        override suspend fun deleteProfile(profileId: UUID) { calls += listOf("delete", profileId) }
    }

    /**
     * Runs a suspending call from the test thread and ends it with a timeout cancellation after 10
     * seconds instead of letting a hung call block the run.
     */
    private fun <T> await(block: suspend () -> T): T = runBlocking { withTimeout(10_000) { block() } }

    @Test
    fun everyClashManagerCallCrossesTheBinder() {
        // The proxy talks to the stub as a binder, so every call below is marshalled through a
        // Parcel in both directions.
        val app = ClashManagerProxy(ClashManagerStub(clash))
        val logs = mutableListOf<LogMessage>()
        app.registerCallback { logs += it }
        assertEquals(listOf(log), logs)
        assertEquals(TunnelState(TunnelState.Mode.Global), app.tunnelState)
        assertEquals(providers.toList(), app.providerList.toList())
        assertEquals(42L, app.uptime)
        assertEquals(UiConfiguration("Home"), app.uiConfiguration)
        assertEquals(listOf("auto", "true"), app.getGroupNames(true))
        assertTrue(app.isInGroup("auto", "jp"))
        assertEquals(ConfigurationOverride(TunnelState.Mode.Rule), app.getOverride(Slot.Session))
        // getProxyGroup is both a query and a recorded call, which puts it first in the expected
        // list.
        assertEquals(group, app.getProxyGroup("auto", ProxySort.Delay))
        assertEquals(7L shl 32, app.fetchTraffic())
        app.setMode(Slot.Session)
        app.setOverride(Slot.Persist, ConfigurationOverride(TunnelState.Mode.Direct))
        // The suspending calls need a coroutine. Their order here fixes the order of the last
        // three entries in calls.
        await { app.healthCheck("auto"); app.updateProvider(Provider.ProviderType.Rule, "rules"); app.saveSelection("auto", "jp") }
        assertEquals(listOf(
            listOf("getProxyGroup", "auto", ProxySort.Delay),
            listOf("setMode", Slot.Session),
            listOf("setOverride", Slot.Persist, ConfigurationOverride(TunnelState.Mode.Direct)),
            listOf("healthCheck", "auto"),
            listOf("updateProvider", Provider.ProviderType.Rule, "rules"),
            listOf("saveSelection", "auto", "jp"),
        ), calls)
    }

    @Test
    fun serviceExceptionsReachTheApp() {
        // Delegating to clash keeps every member except the three overridden here, and each of
        // those throws a different kind of exception.
        val app = ClashManagerProxy(ClashManagerStub(object : IClashManager by clash {
            override val uptime: Long get() = throw IllegalStateException("core stopped")
            override suspend fun healthCheck(group: String) = throw ClashException("no group $group")
            override suspend fun saveSelection(group: String, name: String) = throw IOException("disk full")
        }))
        assertEquals("core stopped", assertThrows(IllegalStateException::class.java) { app.uptime }.message)
        // A ClashException from the service must reach the app as IllegalArgumentException with
        // the same message.
        assertEquals("no group x", assertThrows(IllegalArgumentException::class.java) { await { app.healthCheck("x") } }.message)
        // An exception of another type must arrive as IllegalStateException whose message is the
        // original exception's toString, with the class name included.
        val e = assertThrows(IllegalStateException::class.java) { await { app.saveSelection("auto", "jp") } }
        assertEquals("java.io.IOException: disk full", e.message)
    }

    @Test
    fun everyProfileManagerCallReachesTheDelegate() {
        // Same round trip for the profile side: the delegate receives the binder calls and
        // forwards them to profiles.
        val app = ProfileManagerProxy(ProfileManagerDelegate(profiles))
        val id = home.uuid
        val statuses = mutableListOf<FetchStatus>()
        await {
            assertEquals(id, app.createProfile(Profile.Type.File, "Home", "file"))
            assertEquals(UUID(id.mostSignificantBits, 1), app.getProfileUuid(id))
            app.registerCallback(id) { statuses += it }
            app.stopProfile(id)
            app.scheduleProfile(id, "Home", "https://example.org/b.yaml", 60L)
            app.activateProfile(id)
            assertEquals(home, app.getProfile(id))
            // A random UUID never matches home, so this exercises the null reply.
            assertEquals(null, app.getProfile(UUID.randomUUID()))
            assertEquals(listOf(home, home), app.getAllProfiles())
            assertEquals(home, app.getActiveProfile())
            app.saveProfile(home)
            app.deleteProfile(id)
        }
        assertEquals(listOf(status), statuses)
        assertEquals(listOf(
            listOf("create", Profile.Type.File, "Home", "file"),
            listOf("commit", id),
            listOf("stop", id),
            listOf("schedule", id, "Home", "https://example.org/b.yaml", 60L),
            listOf("activate", id),
            listOf("save", home),
            listOf("delete", id),
        ), calls)
    }

    @Test
    fun wrongInterfaceTokenIsRefused() {
        // Each pair is a binder and a transaction code it handles, so the request gets as far as
        // the token check.
        for ((binder, code) in listOf(ClashManagerStub(clash) to 12, ProfileManagerDelegate(profiles) to 7)) {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            // This token belongs to neither binder, so the transaction must be refused.
            data.writeInterfaceToken("com.cyralix.power.service.remote.IOther")
            data.writeInt(0)
            binder.transact(code, data, reply, 0)
            // The refusal comes back written into reply, and readException is what raises it on
            // this side.
            assertThrows(SecurityException::class.java) { reply.readException() }
        }
        // Confirms that neither implementation was called.
        assertEquals(emptyList<Any>(), calls)
    }
}
