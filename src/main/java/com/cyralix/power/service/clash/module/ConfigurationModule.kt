/*
 * Keeps the core on the active profile. load asks ProfileManagerImpl which profile is active and
 * loads its imported copy on the IO dispatcher. It then announces the profile by broadcast and by
 * event.
 */
package com.cyralix.power.service.clash.module

import android.app.Service
import android.content.Intent
import broadcast.sendBroadcastSelf
import com.cyralix.power.core.bridge.Bridge
import com.cyralix.power.service.ProfileManagerImpl
import com.cyralix.power.service.StatusProvider
import com.cyralix.power.service.importedDir
import intents.Intents
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the active profile into the core, and again on each Intents.ACTION_PROFILE_CHANGED;
 * reports the loaded profile's name. A profile that does not load ends the runtime with its error.
 * A reload of the same profile (a new copy committed) keeps each group's selection that is still there.
 */
class ConfigurationModule(service: Service) : Module<String>(service) {
    /**
     * The uuid last loaded, null before the first load; it decides whether group selections are
     * carried over.
     */
    private var loaded: UUID? = null

    override suspend fun execute() {
        load()
        receiveBroadcast(Intents.ACTION_PROFILE_CHANGED) { load() }
    }

    private suspend fun load() {
        val profile = ProfileManagerImpl(service).getActiveProfile() ?: throw IllegalStateException("No active profile")
        withContext(Dispatchers.IO) {
            // Selections are kept only for the same uuid: with groups A and B currently on x and
            // y, kept is {A: x, B: y}; a different profile starts with an empty map.
            val kept = if (profile.uuid != loaded) emptyMap() else Bridge.nativeQueryGroupNames(true).associateWith { Bridge.nativeQueryGroup(it).now }
            Bridge.nativeLoad(service.importedDir.resolve(profile.uuid.toString()).path)
            kept.forEach { (group, name) -> Bridge.nativePatchSelector(group, name) }
        }
        // Set only after nativeLoad returned, so a load that throws leaves the previous uuid.
        loaded = profile.uuid
        // A running service answers with the new profile by the time the tile hears it is loaded.
        if (StatusProvider.currentProfile != null) StatusProvider.currentProfile = profile.name
        service.sendBroadcastSelf(Intent(Intents.ACTION_PROFILE_LOADED))
        report(profile.name)
    }
}
