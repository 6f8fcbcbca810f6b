/*
 * Runs connect with the saved settings on the core's manager within a single binding.
 */
package clash

import app.settings.UiPreferences
import caltanor.util.connect

/** Picks a proxy for the running core the way ConnAutoConnect does, with the saved pick first. */
class ConnAutoUtil(private val settings: UiPreferences) {
    suspend fun autoSelect() = withClash { connect(settings) }
}
