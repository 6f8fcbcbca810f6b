/*
 * A serializable progress report: args carry a message or profile name, and completed and total
 * count the steps.
 */
package com.cyralix.power.core.model

import kotlinx.serialization.Serializable

/** Progress of a profile import: what runs now, on what, and how far it is. */
@Serializable
data class FetchStatus(val action: Action, val args: List<String>, val completed: Int, val total: Int) {
    enum class Action { ValidateConfig, Verify, Fetch }
}
