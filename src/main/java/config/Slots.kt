/*
 * Keeps the overrides in one EnumMap guarded by its own lock.
 */
package config

import com.cyralix.power.core.model.ConfigurationOverride
import java.util.EnumMap

/** The configuration overrides kept per slot: Persist outlives a run of the core, Session does not. */
object Slots {
    enum class Slot { Persist, Session }

    private val overrides = EnumMap<Slot, ConfigurationOverride>(Slot::class.java)

    /**
     * The first get of a slot stores a new empty override, so later gets return that same object
     * until set or clear.
     */
    fun get(slot: Slot): ConfigurationOverride = synchronized(overrides) { overrides.getOrPut(slot) { ConfigurationOverride() } }

    fun set(slot: Slot, override: ConfigurationOverride) = synchronized(overrides) { overrides[slot] = override }

    fun clear(slot: Slot) = synchronized(overrides) { overrides.remove(slot) }
}
