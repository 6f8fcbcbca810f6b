/*
 * A parcelable proxy group: its type, its members with type and delay, and the name of the
 * selected member, carried across binder in its serialized form.
 */
package com.cyralix.power.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import parcel.ParcelDecoder
import parcel.ParcelEncoder

/** A proxy group of the loaded config: its proxies with their delays and the one selected now. */
@Serializable
data class ProxyGroup(val type: Proxy.Type, val proxies: List<Proxy>, val now: String) : Parcelable {
    @Serializable
    data class Proxy(val name: String, val type: Type, val delay: Int) {
        enum class Type { Direct, Reject, Selector, URLTest, Fallback, LoadBalance, Shadowsocks, Vmess, Trojan, Socks5, Http, Unknown }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = serializer().serialize(ParcelEncoder(parcel), this)

    companion object CREATOR : Parcelable.Creator<ProxyGroup> {
        // Decodes with the serializer that writeToParcel encodes with.
        override fun createFromParcel(parcel: Parcel) = serializer().deserialize(ParcelDecoder(parcel))

        override fun newArray(size: Int) = arrayOfNulls<ProxyGroup>(size)
    }
}
