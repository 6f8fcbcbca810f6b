/*
 * A list view over providers that also writes itself to a Parcel as one serialized list.
 */
package com.cyralix.power.core.model

import android.os.Parcel
import kotlinx.serialization.builtins.ListSerializer
import parcel.ParcelDecoder
import parcel.ParcelEncoder

/** The providers of the loaded config, written to a Parcel as one list. */
class ProviderList(private val providers: List<Provider>) : List<Provider> by providers {
    /**
     * Reads exactly what writeToParcel writes, with the same list serializer.
     */
    constructor(parcel: Parcel) : this(ListSerializer(Provider.serializer()).deserialize(ParcelDecoder(parcel)))

    fun writeToParcel(parcel: Parcel) = ListSerializer(Provider.serializer()).serialize(ParcelEncoder(parcel), providers)
}
