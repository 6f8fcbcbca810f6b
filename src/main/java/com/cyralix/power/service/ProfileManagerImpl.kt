/*
 * Stores profiles as records in profiles.json plus one folder per profile, and commits them. Every
 * read or write of the records goes through access, which reloads the file under one shared lock.
 * A profile gains a pending copy when it is created, scheduled or committed; registerCallback
 * fills its config, has the core validate it, then swaps the pending folder and record in as the
 * imported ones and announces the change. stopProfile throws a pending copy away, and an entry
 * never imported goes with it.
 */
package com.cyralix.power.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import app.constants.DocumentsProviderInfo
import app.profile.ProfileRequestValidator
import app.profile.remote.ProfileCallback
import app.profile.remote.ProfileManager
import broadcast.sendBroadcastSelf
import caltanor.util.copyContentTo
import com.cyralix.power.core.bridge.Bridge
import com.cyralix.power.core.bridge.FetchCallback
import com.cyralix.power.core.model.FetchStatus
import com.cyralix.power.service.model.Profile
import data.ProfileRequest
import intents.Intents
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The service's profiles. Each has an imported copy (the last one committed) and, while it is made
 * or edited, a pending copy: records in profiles.json and folders with their config.yaml under
 * importedDir and pendingDir. A commit fetches or takes the pending config, has the core validate
 * it and makes it the imported copy.
 */
class ProfileManagerImpl(private val context: Context) : ProfileManager {
    /**
     * profiles.json holds a profiles object mapping each UUID to its imported and pending records,
     * plus the active UUID.
     */
    private val records = context.filesDir.resolve("profiles.json")

    /** Runs [block] on profiles.json, one caller at a time, and writes it back if [write]. */
    private suspend fun <T> access(write: Boolean, block: JSONObject.() -> T): T = withContext(Dispatchers.IO) {
        // The lock lives in the companion, so every instance takes turns; the file is read again
        // each time, so no in-memory copy goes stale.
        synchronized(LOCK) {
            // A missing file reads as an empty profiles map.
            val root = if (records.exists()) JSONObject(records.readText()) else JSONObject().put(PROFILES, JSONObject())
            // If block throws, nothing is written, though file operations it already did stay
            // done.
            root.block().also { if (write) records.writeText(root.toString()) }
        }
    }

    private fun JSONObject.entry(id: String): JSONObject =
        getJSONObject(PROFILES).optJSONObject(id) ?: throw IllegalArgumentException("No profile $id")

    /** The profile as the app sees it: its pending copy if it has one, else its imported copy. */
    private fun JSONObject.profile(id: String): Profile? {
        val entry = getJSONObject(PROFILES).optJSONObject(id) ?: return null
        val imported = entry.optJSONObject(IMPORTED)
        // An entry with neither copy gives null, so getAllProfiles skips it.
        val copy = entry.optJSONObject(PENDING) ?: imported ?: return null
        // A new profile has only a pending copy, so it reads as imported false and pending true.
        return Profile(
            UUID.fromString(id), copy.getString("name"), Profile.Type.valueOf(copy.getString("type")),
            copy.getString("source"), optString(ACTIVE) == id, copy.getLong("interval"),
            copy.getLong("updatedAt"), imported != null, entry.has(PENDING),
        )
    }

    private fun record(name: String, type: Profile.Type, source: String, interval: Long, updatedAt: Long) =
        JSONObject().put("name", name).put("type", type.name).put("source", source)
            .put("interval", interval).put("updatedAt", updatedAt)

    /** Gives the profile a pending copy of its imported one; false when it has one already. */
    private fun JSONObject.beginPending(id: String): Boolean {
        val entry = entry(id)
        if (entry.has(PENDING)) return false
        context.importedDir.resolve(id).copyRecursively(context.pendingDir.resolve(id), overwrite = true)
        // The imported record is deep-copied through its text, so edits to the pending record
        // leave the imported one unchanged.
        entry.put(PENDING, JSONObject(entry.getJSONObject(IMPORTED).toString()))
        return true
    }

    override suspend fun createProfile(type: Profile.Type, name: String, source: String): UUID {
        val uuid = UUID.randomUUID()
        access(true) {
            // The folder starts with an empty config.yaml; interval 0 means no ProfileWorker start
            // when it commits.
            context.pendingDir.resolve(uuid.toString()).apply { mkdirs(); resolve(CONFIG).createNewFile() }
            val pending = record(name, type, source, 0, System.currentTimeMillis())
            getJSONObject(PROFILES).put(uuid.toString(), JSONObject().put(PENDING, pending))
        }
        return uuid
    }

    override suspend fun getProfileUuid(profileId: UUID): UUID =
        getProfile(profileId)?.uuid ?: throw IllegalArgumentException("No profile $profileId")

    override suspend fun registerCallback(profileId: UUID, callback: ProfileCallback?) {
        val id = profileId.toString()
        // began is true only when this call made the pending copy, so a failure discards only that
        // copy; a pending copy made by create or schedule survives a failed commit.
        val began = access(true) { beginPending(id) }
        // Read after beginPending, so this is the pending view and a newly scheduled source is the
        // one fetched.
        val profile = getProfile(profileId)!!
        val config = context.pendingDir.resolve(id).resolve(CONFIG)
        try {
            if (profile.type == Profile.Type.Url) {
                withContext(Dispatchers.IO) {
                    Bridge.nativeFetchAndValid(object : FetchCallback {
                        // Fetch messages report step 0 of 2; validation is 1 of 2 and the finished
                        // commit 2 of 2.
                        override fun report(msg: String) =
                            callback?.updateStatus(FetchStatus(FetchStatus.Action.Fetch, listOf(msg), 0, 2)) ?: Unit

                        override fun complete(data: String) = config.writeText(data)
                    }, profile.source)
                }
            } else if (profile.source.isNotEmpty()) {
                // The copy goes through the app's documents provider, whose id resolves to the
                // pending folder while one exists.
                val target = DocumentsContract.buildDocumentUri(DocumentsProviderInfo.AUTHORITY, "$id/$CONFIG")
                context.contentResolver.copyContentTo(Uri.parse(profile.source), target)
            }
            // With an empty source that is not a URL, the config already in the pending folder is
            // validated as it is.
            callback?.updateStatus(FetchStatus(FetchStatus.Action.ValidateConfig, listOf(profile.name), 1, 2))
            withContext(Dispatchers.IO) { Bridge.nativeValidate(config.readText()) }
        } catch (e: Exception) {
            if (began) stopProfile(profileId)
            throw e
        }
        // The swap: the old imported folder is deleted, the pending folder renamed into its place,
        // and the pending record becomes the imported one, stamped with the commit time.
        val active = access(true) {
            val imported = context.importedDir.resolve(id)
            imported.deleteRecursively()
            // Makes sure importedDir exists for a first commit, since renameTo does not create
            // parent folders.
            imported.parentFile!!.mkdirs()
            context.pendingDir.resolve(id).renameTo(imported)
            val entry = entry(id)
            entry.put(IMPORTED, entry.getJSONObject(PENDING).put("updatedAt", System.currentTimeMillis())).remove(PENDING)
            // Whether this profile is active, read in the same locked pass as the swap.
            optString(ACTIVE) == id
        }
        callback?.updateStatus(FetchStatus(FetchStatus.Action.Verify, listOf(profile.name), 2, 2))
        // A running service loads the new copy of the active profile, as it does on activation.
        if (active) context.sendBroadcastSelf(Intent(Intents.ACTION_PROFILE_CHANGED))
        // The worker looks at the profiles again after each round: when it commits, it runs already.
        if (profile.interval > 0 && context !is ProfileWorker) context.startService(Intent(context, ProfileWorker::class.java))
    }

    override suspend fun stopProfile(profileId: UUID) = access(true) {
        val id = profileId.toString()
        val entry = entry(id)
        entry.remove(PENDING)
        context.pendingDir.resolve(id).deleteRecursively()
        // A profile never committed has nothing left, so its whole entry goes.
        if (!entry.has(IMPORTED)) getJSONObject(PROFILES).remove(id)
        Unit
    }

    override suspend fun scheduleProfile(profileId: UUID, name: String, source: String, interval: Long) = access(true) {
        val id = profileId.toString()
        // The type comes from the current view and cannot be changed here; updatedAt also stays as
        // it was.
        val type = profile(id)?.type ?: throw IllegalArgumentException("No profile $id")
        ProfileRequestValidator.validate(ProfileRequest(name, source, type, interval))
        // beginPending returns false when a pending copy exists already; that copy is then edited
        // further.
        beginPending(id)
        val pending = entry(id).getJSONObject(PENDING)
        // The changes reach the imported record only on the next commit.
        pending.put("name", name).put("source", source).put("interval", interval)
        Unit
    }

    /** Makes the profile the active one; a running service loads it on Intents.ACTION_PROFILE_CHANGED. */
    override suspend fun activateProfile(profileId: UUID) {
        val name = access(true) {
            val id = profileId.toString()
            require(entry(id).has(IMPORTED)) { "Profile $id is not imported" }
            put(ACTIVE, id)
            // Taken from the profile view, so a pending rename already shows here.
            profile(id)!!.name
        }
        // A running service goes over to this profile, so its status names it from now on.
        if (StatusProvider.currentProfile != null) StatusProvider.currentProfile = name
        // Sent even when no service is running.
        context.sendBroadcastSelf(Intent(Intents.ACTION_PROFILE_CHANGED))
    }

    override suspend fun getProfile(profileId: UUID): Profile? = access(false) { profile(profileId.toString()) }

    override suspend fun getAllProfiles(): List<Profile> =
        access(false) { getJSONObject(PROFILES).keys().asSequence().mapNotNull { profile(it) }.toList() }

    override suspend fun getActiveProfile(): Profile? = access(false) { profile(optString(ACTIVE)) }

    /** Stores the profile's fields as its pending copy, or as its imported one when it is imported and not pending. */
    override suspend fun saveProfile(profile: Profile) = access(true) {
        val id = profile.uuid.toString()
        // A profile not stored yet gets a new entry, so this also creates records.
        val entry = getJSONObject(PROFILES).optJSONObject(id) ?: JSONObject().also { getJSONObject(PROFILES).put(id, it) }
        // Example: imported and pending both true writes the pending record; imported without
        // pending writes the imported one; a new profile writes pending.
        val imported = profile.imported && !profile.pending
        (if (imported) context.importedDir else context.pendingDir).resolve(id).mkdirs()
        val copy = record(profile.name, profile.type, profile.source, profile.interval, profile.updatedAt)
        entry.put(if (imported) IMPORTED else PENDING, copy)
        // Saving with active false clears the mark only if this profile held it.
        if (profile.active) put(ACTIVE, id) else if (optString(ACTIVE) == id) remove(ACTIVE)
        Unit
    }

    override suspend fun deleteProfile(profileId: UUID) = access(true) {
        val id = profileId.toString()
        // An unknown id removes nothing and does not throw.
        getJSONObject(PROFILES).remove(id)
        if (optString(ACTIVE) == id) remove(ACTIVE)
        context.pendingDir.resolve(id).deleteRecursively()
        context.importedDir.resolve(id).deleteRecursively()
        Unit
    }

    companion object {
        const val CONFIG = "config.yaml"
        private const val PROFILES = "profiles"
        private const val ACTIVE = "active"
        private const val IMPORTED = "imported"
        private const val PENDING = "pending"
        private val LOCK = Any()
    }
}
