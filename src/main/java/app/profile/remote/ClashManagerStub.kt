/*
 * Dispatches codes 1 to 15 by number. Each branch reads its arguments in the order the proxy wrote
 * them, calls the manager, then writes the no-exception header before the result. Enums travel as
 * ordinals and booleans as ints. Codes 8, 9 and 14 hand off to SuspendTransactor, so the binder
 * thread is freed while the manager's suspending call runs.
 */
package app.profile.remote

import android.os.Binder
import android.os.Parcel
import app.binder.SuspendTransactor
import com.cyralix.power.core.model.ConfigurationOverride
import com.cyralix.power.core.model.Provider
import com.cyralix.power.core.model.TunnelState
import com.cyralix.power.core.model.UiConfiguration
import config.Slots.Slot
import parcel.ParcelEncoder
import proxy.ProxySort

/**
 * Service side of IClashManager: reads each call as ClashManagerProxy writes it, runs it on
 * [manager] and writes the reply. An exception thrown by a plain call is written to the reply by
 * the binder runtime; a suspending call's by SuspendTransactor.
 */
class ClashManagerStub(private val manager: IClashManager) : Binder() {
    override fun getInterfaceDescriptor(): String = DESCRIPTOR

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Any other code, including the framework's own, and any call without a reply parcel goes
        // to Binder, which handles or rejects it.
        if (code !in 1..15 || reply == null) return super.onTransact(code, data, reply, flags)
        // Throws SecurityException when the caller's interface token is not DESCRIPTOR, before any
        // argument is read.
        data.enforceInterface(DESCRIPTOR)
        when (code) {
            1 -> {
                val result = manager.tunnelState
                reply.writeNoException()
                TunnelState.TunnelStateDeserializer.serialize(ParcelEncoder(reply), result)
            }
            2 -> {
                val result = manager.uptime
                reply.writeNoException()
                reply.writeLong(result)
            }
            3 -> {
                // The boolean arrives as an int, and any non-zero value means true.
                val result = manager.getGroupNames(data.readInt() != 0)
                reply.writeNoException()
                // The list is sent as its size and then that many strings: two groups give 2, then
                // each name.
                reply.writeInt(result.size)
                result.forEach(reply::writeString)
            }
            4 -> {
                // The sort arrives as an ordinal; a number outside ProxySort's range throws before
                // the manager is called.
                val result = manager.getProxyGroup(data.readString()!!, ProxySort.values()[data.readInt()])
                reply.writeNoException()
                result.writeToParcel(reply, 0)
            }
            5 -> {
                val result = manager.uiConfiguration
                reply.writeNoException()
                UiConfiguration.UiConfigurationDeserializer.serialize(ParcelEncoder(reply), result)
            }
            6 -> {
                val result = manager.providerList
                reply.writeNoException()
                result.writeToParcel(reply)
            }
            7 -> {
                val result = manager.isInGroup(data.readString()!!, data.readString()!!)
                reply.writeNoException()
                reply.writeInt(if (result) 1 else 0)
            }
            8 -> {
                // Arguments are read here, before SuspendTransactor runs, because it reads the
                // callback binder that follows them.
                val group = data.readString()!!
                SuspendTransactor.transact(data, reply) { parcel ->
                    manager.healthCheck(group)
                    parcel.writeNoException()
                }
            }
            9 -> {
                val type = Provider.ProviderType.values()[data.readInt()]
                val name = data.readString()!!
                SuspendTransactor.transact(data, reply) { parcel ->
                    manager.updateProvider(type, name)
                    parcel.writeNoException()
                }
            }
            10 -> {
                val result = manager.getOverride(Slot.values()[data.readInt()])
                reply.writeNoException()
                result.writeToParcel(reply, 0)
            }
            11 -> {
                val slot = Slot.values()[data.readInt()]
                // The override parcelable follows the slot ordinal in the data.
                manager.setOverride(slot, ConfigurationOverride.CREATOR.createFromParcel(data))
                reply.writeNoException()
            }
            12 -> {
                manager.setMode(Slot.values()[data.readInt()])
                reply.writeNoException()
            }
            13 -> {
                // A flag of 0 means no callback binder follows, and the manager then receives
                // null.
                manager.registerCallback(if (data.readInt() != 0) CallbackProxy(data.readStrongBinder()!!) else null)
                reply.writeNoException()
            }
            14 -> {
                val group = data.readString()!!
                val name = data.readString()!!
                SuspendTransactor.transact(data, reply) { parcel ->
                    manager.saveSelection(group, name)
                    parcel.writeNoException()
                }
            }
            15 -> {
                val result = manager.fetchTraffic()
                reply.writeNoException()
                reply.writeLong(result)
            }
        }
        // Every code in range counts as handled, even a suspending one whose answer is still
        // pending.
        return true
    }

    companion object {
        const val DESCRIPTOR = "com.cyralix.power.service.remote.IClashManager"
    }
}
