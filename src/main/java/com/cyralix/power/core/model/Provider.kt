/*
 * One provider of the loaded config, of proxy or rule kind, with its update time.
 */
package com.cyralix.power.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Provider(val name: String, val type: ProviderType, val vehicleType: String, val updatedAt: Long) {
    enum class ProviderType { Proxy, Rule }
}
