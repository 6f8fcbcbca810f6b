/*
 * A parcelable override of the tunnel mode, written to and read from a Parcel through its kotlinx
 * serializer and the parcel coders.
 */
package com.cyralix.power.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import parcel.ParcelDecoder
import parcel.ParcelEncoder

/** Settings laid over the loaded config; a null field keeps the config's own value. */
@Serializable
data class ConfigurationOverride(var mode: TunnelState.Mode? = null) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = serializer().serialize(ParcelEncoder(parcel), this)

    companion object CREATOR : Parcelable.Creator<ConfigurationOverride> {
        // Reads fields in the order writeToParcel wrote them, since both use the same serializer.
        override fun createFromParcel(parcel: Parcel) = serializer().deserialize(ParcelDecoder(parcel))

        override fun newArray(size: Int) = arrayOfNulls<ConfigurationOverride>(size)
    }
}
