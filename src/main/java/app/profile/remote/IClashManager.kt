/*
 * Shared by both sides of the connection. Its log Callback crosses the other way: the app wraps it
 * in CallbackBinder, and the service reaches it through CallbackProxy with one-way calls.
 */
package app.profile.remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.cyralix.power.core.model.ConfigurationOverride
import com.cyralix.power.core.model.LogMessage
import com.cyralix.power.core.model.Provider
import com.cyralix.power.core.model.ProviderList
import com.cyralix.power.core.model.ProxyGroup
import com.cyralix.power.core.model.TunnelState
import com.cyralix.power.core.model.UiConfiguration
import config.Slots.Slot
import proxy.ProxySort

/** What the app asks of the running core in the service (ClashManagerProxy, ClashManagerStub). */
interface IClashManager {
    val tunnelState: TunnelState
    val providerList: ProviderList
    val uptime: Long
    val uiConfiguration: UiConfiguration

    /**
     * The stub passes null here when the caller sent no callback binder.
     */
    fun registerCallback(callback: Callback?)

    fun setMode(mode: Slot)

    fun getGroupNames(excludeNotSelectable: Boolean): List<String>

    fun isInGroup(group: String, name: String): Boolean

    fun getOverride(slot: Slot): ConfigurationOverride

    fun setOverride(slot: Slot, override: ConfigurationOverride)

    fun getProxyGroup(name: String, proxySort: ProxySort): ProxyGroup

    suspend fun healthCheck(group: String)

    suspend fun updateProvider(type: Provider.ProviderType, name: String)

    /** Selects proxy [name] in [group]. */
    suspend fun saveSelection(group: String, name: String)

    /** Traffic counted by the core so far, as the core packs it into one Long. */
    fun fetchTraffic(): Long

    /** Receives the core's log messages while registered. */
    fun interface Callback {
        fun onLog(message: LogMessage)
    }
}

/**
 * Both callback classes must use this token, since the receiving side rejects a parcel whose token
 * differs.
 */
private const val CALLBACK_DESCRIPTOR = "com.cyralix.power.service.remote.IClashManager.Callback"

/** Carries an app's Callback to the service, where CallbackProxy calls it. */
class CallbackBinder(private val callback: IClashManager.Callback) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Only FIRST_CALL_TRANSACTION carries a log message; other codes get Binder's default
        // handling.
        if (code != FIRST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(CALLBACK_DESCRIPTOR)
        // The message is read right after the token, in the order CallbackProxy writes it.
        callback.onLog(LogMessage.CREATOR.createFromParcel(data))
        return true
    }
}

/** The service's view of a Callback that lives behind [binder] in the app. */
class CallbackProxy(private val binder: IBinder) : IClashManager.Callback {
    override fun onLog(message: LogMessage) {
        val data = Parcel.obtain()
        try {
            data.writeInterfaceToken(CALLBACK_DESCRIPTOR)
            message.writeToParcel(data, 0)
            // One-way with no reply parcel: the service does not block on the app's handling, and
            // an exception thrown in the app never comes back.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}
