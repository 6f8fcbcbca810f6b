/*
 * Serves the app's IClashManager calls by asking the core through Bridge's native calls. Mode and
 * overrides go through Slots, and setMode only picks which slot's override the mode is read from
 * first. Group queries resolve every member again and map the core's type strings to Proxy.Type.
 * Blocking calls such as health checks and provider updates run on the IO dispatcher.
 */
package com.cyralix.power.service

import android.os.RemoteException
import android.os.SystemClock
import app.profile.remote.IClashManager
import com.cyralix.power.core.bridge.Bridge
import com.cyralix.power.core.model.ConfigurationOverride
import com.cyralix.power.core.model.LogMessage
import com.cyralix.power.core.model.Provider
import com.cyralix.power.core.model.ProviderList
import com.cyralix.power.core.model.ProxyGroup
import com.cyralix.power.core.model.ProxyGroup.Proxy.Type
import com.cyralix.power.core.model.TunnelState
import com.cyralix.power.core.model.UiConfiguration
import config.Slots
import config.Slots.Slot
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import proxy.ProxySort

/** The service side of IClashManager: answers from the core (Bridge) and the override slots. */
class ClashManagerImpl : IClashManager {
    /** The slot whose override's mode the tunnel takes, before the config's own. */
    @Volatile
    private var modeSlot = Slot.Session

    override val tunnelState: TunnelState
        get() = TunnelState(
            Slots.get(modeSlot).mode
                ?: TunnelState.Mode.values().first { it.name.equals(Bridge.nativeQueryMode(), ignoreCase = true) },
        )

    override val providerList: ProviderList
        get() = ProviderList(Bridge.nativeQueryProviders().map {
            // valueOf needs the core's kind to be exactly Proxy or Rule, else it throws
            // IllegalArgumentException.
            Provider(it.name, Provider.ProviderType.valueOf(it.kind), it.vehicle, it.updatedAt)
        })

    /** Milliseconds since the VPN service started the core; 0 while it does not run. */
    override val uptime: Long
        get() = TunService.startedAt.let { if (it == 0L) 0 else SystemClock.elapsedRealtime() - it }

    override val uiConfiguration: UiConfiguration
        get() = UiConfiguration(StatusProvider.currentProfile)

    /** Hands each line of the core's log to [callback] as a LogMessage; null, or a callback whose app is gone, stops it. */
    override fun registerCallback(callback: IClashManager.Callback?) {
        if (callback == null) return Bridge.nativeUnsubscribeLogcat()
        Bridge.nativeSubscribeLogcat { line ->
            val level = LogMessage.Level.values().firstOrNull { it.name.equals(line.substringBefore(' '), ignoreCase = true) }
            try {
                callback.onLog(LogMessage(7, level ?: LogMessage.Level.Unknown, line.substringAfter(' '), Date()))
            } catch (e: RemoteException) {
                Bridge.nativeUnsubscribeLogcat()
            }
        }
    }

    override fun setMode(mode: Slot) {
        // Only tunnelState reads this; the core's own mode is left as it is.
        modeSlot = mode
    }

    override fun getGroupNames(excludeNotSelectable: Boolean): List<String> = Bridge.nativeQueryGroupNames(excludeNotSelectable)

    override fun isInGroup(group: String, name: String) = name in Bridge.nativeQueryGroup(group).proxies

    override fun getOverride(slot: Slot): ConfigurationOverride = Slots.get(slot)

    override fun setOverride(slot: Slot, override: ConfigurationOverride) = Slots.set(slot, override)

    override fun getProxyGroup(name: String, proxySort: ProxySort): ProxyGroup {
        val group = Bridge.nativeQueryGroup(name)
        // Each member is resolved by its own native queries, so a group costs at least one call
        // per member.
        val proxies = group.proxies.map(::member)
        val sorted = when (proxySort) {
            ProxySort.Default -> proxies
            // sortedBy is stable and compares names case-sensitively, so "Zeta" sorts before
            // "alpha"; Delay puts the lowest delays first.
            ProxySort.Title -> proxies.sortedBy { it.name }
            ProxySort.Delay -> proxies.sortedBy { it.delay }
        }
        return ProxyGroup(typeOf(group.type), sorted, group.now)
    }

    /** A group's member: a proxy, another group, or DIRECT or REJECT (neither measured). */
    private fun member(name: String): ProxyGroup.Proxy {
        val proxy = Bridge.nativeQueryProxy(name)
        // Not a proxy: a group name takes its group's type, and any other name is its own type, so
        // "DIRECT" maps to Type.Direct.
        val type = proxy?.type ?: if (name in Bridge.nativeQueryGroupNames(false)) Bridge.nativeQueryGroup(name).type else name
        return ProxyGroup.Proxy(name, typeOf(type), proxy?.delay ?: Bridge.UNREACHABLE)
    }

    /**
     * Keys are lowercase, so "URL-Test" finds URLTest; unmapped names become Unknown.
     */
    private fun typeOf(type: String) = TYPES[type.lowercase()] ?: Type.Unknown

    override suspend fun healthCheck(group: String) = withContext(Dispatchers.IO) { Bridge.nativeHealthCheck(group) }

    override suspend fun updateProvider(type: Provider.ProviderType, name: String) =
        withContext(Dispatchers.IO) { Bridge.nativeUpdateProvider(type.name, name) }

    override suspend fun saveSelection(group: String, name: String) {
        // A selection the core refuses throws IllegalArgumentException to the caller.
        require(Bridge.nativePatchSelector(group, name)) { "Cannot select $name in $group" }
    }

    override fun fetchTraffic(): Long = Bridge.nativeQueryTraffic()

    private companion object {
        val TYPES = mapOf(
            "direct" to Type.Direct, "reject" to Type.Reject, "select" to Type.Selector, "url-test" to Type.URLTest,
            "fallback" to Type.Fallback, "load-balance" to Type.LoadBalance, "ss" to Type.Shadowsocks,
            "vmess" to Type.Vmess, "trojan" to Type.Trojan, "socks5" to Type.Socks5, "http" to Type.Http,
        )
    }
}
