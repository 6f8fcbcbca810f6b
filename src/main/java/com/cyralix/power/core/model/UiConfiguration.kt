/*
 * The active profile name, or null, with its serializer exposed as a named object.
 */
package com.cyralix.power.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable
data class UiConfiguration(val profileName: String?) {
    object UiConfigurationDeserializer : KSerializer<UiConfiguration> by serializer()
}
