/*
 * The tunnel's routing mode; the nested object exposes the class serializer under a name of its
 * own.
 */
package com.cyralix.power.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable
data class TunnelState(val mode: Mode) {
    enum class Mode { Direct, Global, Rule, Script }

    object TunnelStateDeserializer : KSerializer<TunnelState> by serializer()
}
