/*
 * Forwards each IClashManager call from the client to a remote service as a binder transaction.
 * Every member gets a request Parcel and a reply Parcel, writes the interface token and then its
 * arguments in a fixed order, and sends them under a numeric code. It then calls readException,
 * decodes the reply and recycles both parcels in a finally block. Most members call
 * binder.transact directly, while the three suspend functions go through SuspendTransactor. No
 * state is kept between calls apart from the binder, so argument order, codes and enum ordinals
 * must match the server stub exactly.
 */
package app.profile.remote

import android.os.IBinder
import android.os.Parcel
import app.profile.remote.IClashManager.Callback
import com.cyralix.power.core.model.ConfigurationOverride
import com.cyralix.power.core.model.Provider
import com.cyralix.power.core.model.ProviderList
import com.cyralix.power.core.model.ProxyGroup
import com.cyralix.power.core.model.TunnelState
import com.cyralix.power.core.model.UiConfiguration
import config.Slots.Slot
import ipc.SuspendTransactor
import parcel.ParcelDecoder
import proxy.ProxySort

// Client side of the IClashManager binder interface: marshals each call into a transaction.
class ClashManagerProxy(val binder: IBinder) : IClashManager {
  override val tunnelState: TunnelState
    get() {
      val _data = Parcel.obtain()
      val _reply = Parcel.obtain()
      try {
        _data.writeInterfaceToken("com.cyralix.power.service.remote.IClashManager")
        // Codes 1 to 15 must match the server stub's numbering, and the token must match the
        // descriptor it enforces. Flag 0 makes the call synchronous, so a reply is there to read.
        binder.transact(1, _data, _reply, 0)
        // readException has to run before any result is read. It rethrows a failure the server
        // wrote into the reply; skipping it would read that header as if it were the return value.
        _reply.readException()
        // The reply is read through a ParcelDecoder handed to the deserializer, not through a
        // Parcelable CREATOR.
        return TunnelState.TunnelStateDeserializer.deserialize(ParcelDecoder(_reply))
      } finally {
        // Recycling happens in finally, so the parcels go back to the pool even when transact,
        // readException or decoding throws.
        _data.recycle()
        _reply.recycle()
      }
    }

  override val providerList: ProviderList
    get() {
      val _data = Parcel.obtain()
      val _reply = Parcel.obtain()
      try {
        _data.writeInterfaceToken("com.cyralix.power.service.remote.IClashManager")
        binder.transact(6, _data, _reply, 0)
        _reply.readException()
        // ProviderList is built straight from the reply parcel through its constructor.
        return ProviderList(_reply)
      } finally {
        _data.recycle()
        _reply.recycle()
      }
    }

  override val uptime: Long
    get() {
      val _data = Parcel.obtain()
      val _reply = Parcel.obtain()
      try {
        _data.writeInterfaceToken("com.cyralix.power.service.remote.IClashManager")
        binder.transact(2, _data, _reply, 0)
        _reply.readException()
        // The reply holds a single long and nothing else.
        return _reply.readLong()
      } finally {
        _data.recycle()
        _reply.recycle()
      }
    }

  override val uiConfiguration: UiConfiguration
    get() {
      val _data = Parcel.obtain()
      val _reply = Parcel.obtain()
      try {
        _data.writeInterfaceToken("com.cyralix.power.service.remote.IClashManager")
        binder.transact(5, _data, _reply, 0)
        _reply.readException()
        return UiConfiguration.UiConfigurationDeserializer.deserialize(ParcelDecoder(_reply))
      } finally {
        _data.recycle()
        _reply.recycle()
      }
    }

  override fun registerCallback(callback: Callback?) {
    val _data = Parcel.obtain()
    val _reply = Parcel.obtain()
    try {
      _data.writeInterfaceToken("com.cyralix.power.service.remote.IClashManager")
      // A null callback is encoded as the int 0 with no binder after it. A non-null callback is
      // sent as 1 followed by a binder, so the server reads the flag first.
      if (callback != null) {
        _data.writeInt(1)
        // writeStrongBinder needs an IBinder, so a callback that is already one is sent as it is
        // and any other callback is wrapped in CallbackBinder.
        _data.writeStrongBinder(if (callback is android.os.IBinder)
            (callback as android.os.IBinder)
        else CallbackBinder(callback))
      }
      else {
        _data.writeInt(0)
      }
      binder.transact(13, _data, _reply, 0)
      _reply.readException()
    } finally {
      _data.recycle()
      _reply.recycle()
    }
  }

  override fun setMode(mode: Slot) {
    val _data = Parcel.obtain()
    val _reply = Parcel.obtain()
    try {
      _data.writeInterfaceToken("com.cyralix.power.service.remote.IClashManager")
      // Enums cross the boundary by ordinal, so both sides must declare Slot constants in the same
      // order. Reordering them would silently select a different mode.
      _data.writeInt(mode.ordinal)
      binder.transact(12, _data, _reply, 0)
      _reply.readException()
    } finally {
      _data.recycle()
      _reply.recycle()
    }
  }

  override fun getGroupNames(excludeNotSelectable: Boolean): List<String> {
    val _data = Parcel.obtain()
    val _reply = Parcel.obtain()
    try {
      _data.writeInterfaceToken("com.cyralix.power.service.remote.IClashManager")
      // The Boolean is sent as the int 1 or 0.
      _data.writeInt(if (excludeNotSelectable) 1 else 0)
      binder.transact(3, _data, _reply, 0)
      _reply.readException()
      val _result: MutableList<String>
      // The list arrives as a count followed by that many strings. For example, a reply of 2, "A",
      // "B" yields ["A", "B"].
      val _size = _reply.readInt()
      _result = ArrayList(_size)
      for (i in 0 until _size) {
        val _item: String
        // If the server wrote a null element, the !! throws NullPointerException while both
        // parcels are still recycled.
        _item = _reply.readString()!!
        _result.add(_item)
      }
      return _result
    } finally {
      _data.recycle()
      _reply.recycle()
    }
  }

  override fun isInGroup(group: String, name: String): Boolean {
    val _data = Parcel.obtain()
    val _reply = Parcel.obtain()
    try {
      _data.writeInterfaceToken("com.cyralix.power.service.remote.IClashManager")
      _data.writeString(group)
      _data.writeString(name)
      binder.transact(7, _data, _reply, 0)
      _reply.readException()
      // Any nonzero int is read as true, not only 1.
      val _result = _reply.readInt() != 0
      return _result
    } finally {
      _data.recycle()
      _reply.recycle()
    }
  }

  override fun getOverride(slot: Slot): ConfigurationOverride {
    val _data = Parcel.obtain()
    val _reply = Parcel.obtain()
    try {
      _data.writeInterfaceToken("com.cyralix.power.service.remote.IClashManager")
      _data.writeInt(slot.ordinal)
      binder.transact(10, _data, _reply, 0)
      _reply.readException()
      // No null flag is read before the object, so the reply must always carry a
      // ConfigurationOverride.
      return ConfigurationOverride.CREATOR.createFromParcel(_reply)
    } finally {
      _data.recycle()
      _reply.recycle()
    }
  }

  override fun setOverride(slot: Slot, override: ConfigurationOverride) {
    val _data = Parcel.obtain()
    val _reply = Parcel.obtain()
    try {
      _data.writeInterfaceToken("com.cyralix.power.service.remote.IClashManager")
      _data.writeInt(slot.ordinal)
      // The override is written after the slot ordinal with write flags 0, and the server has to
      // read the two in that order.
      override.writeToParcel(_data, 0)
      binder.transact(11, _data, _reply, 0)
      _reply.readException()
    } finally {
      _data.recycle()
      _reply.recycle()
    }
  }

  override fun getProxyGroup(name: String, proxySort: ProxySort): ProxyGroup {
    val _data = Parcel.obtain()
    val _reply = Parcel.obtain()
    try {
      _data.writeInterfaceToken("com.cyralix.power.service.remote.IClashManager")
      _data.writeString(name)
      // The name comes before the sort ordinal, so ProxySort's constant order must match on both
      // sides.
      _data.writeInt(proxySort.ordinal)
      binder.transact(4, _data, _reply, 0)
      _reply.readException()
      return ProxyGroup.CREATOR.createFromParcel(_reply)
    } finally {
      _data.recycle()
      _reply.recycle()
    }
  }

  override suspend fun healthCheck(group: String) {
    val _args = Parcel.obtain()
    val _result = Parcel.obtain()
    try {
      _args.writeInterfaceToken("com.cyralix.power.service.remote.IClashManager")
      _args.writeString(group)
      // The transaction goes through SuspendTransactor instead of binder.transact, and the reply
      // is checked only after that call returns.
      SuspendTransactor.transact(binder, 8, _args, _result)
      _result.readException()
    } finally {
      _args.recycle()
      _result.recycle()
    }
  }

  override suspend fun updateProvider(type: Provider.ProviderType, name: String) {
    val _args = Parcel.obtain()
    val _result = Parcel.obtain()
    try {
      _args.writeInterfaceToken("com.cyralix.power.service.remote.IClashManager")
      // The provider type travels as its ordinal ahead of the name.
      _args.writeInt(type.ordinal)
      _args.writeString(name)
      SuspendTransactor.transact(binder, 9, _args, _result)
      _result.readException()
    } finally {
      _args.recycle()
      _result.recycle()
    }
  }

  override suspend fun saveSelection(group: String, name: String) {
    val _args = Parcel.obtain()
    val _result = Parcel.obtain()
    try {
      _args.writeInterfaceToken("com.cyralix.power.service.remote.IClashManager")
      _args.writeString(group)
      _args.writeString(name)
      // The group comes before the selected name.
      SuspendTransactor.transact(binder, 14, _args, _result)
      _result.readException()
    } finally {
      _args.recycle()
      _result.recycle()
    }
  }

  override fun fetchTraffic(): Long {
    val _data = Parcel.obtain()
    val _reply = Parcel.obtain()
    try {
      _data.writeInterfaceToken("com.cyralix.power.service.remote.IClashManager")
      binder.transact(15, _data, _reply, 0)
      _reply.readException()
      // The traffic value is read as one long from the reply.
      return _reply.readLong()
    } finally {
      _data.recycle()
      _reply.recycle()
    }
  }
}
