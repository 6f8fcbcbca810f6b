/*
 * Makes sure a ProfileManager ends up with an activated profile. It keeps an existing active
 * profile, or else activates the first stored one, or else creates a URL profile, then schedules
 * it, registers a callback and activates it. If that URL path throws, the new profile is deleted.
 * A file profile is then created instead and its document is filled from a bundled resource
 * through the documents provider. The profile being worked on lives in a shared Ref.ObjectRef, so
 * the launched block and the later steps all read the same reference.
 */
package app.fetch

import android.net.Uri
import android.provider.DocumentsContract
import app.profile.remote.ProfileManager
import app.remote.FilesClient
import com.cyralix.power.service.model.Profile
import com.cyralix.caltanor.PowerStartActivity
import com.cyralix.caltanor.R
import design.LoadingPage
import java.util.Stack
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.constants.DocumentsProviderInfo

class FetchProfileCoroutine(val activity: PowerStartActivity, val loadingPage: LoadingPage) {
    /**
     * As an extension on ProfileManager, the unqualified profile calls below go to the receiver,
     * and each branch returns once a profile is settled.
     */
    suspend fun ProfileManager.invoke() {
        val active = getActiveProfile()

        if (active != null) {
            // A negative stored version causes a single activation of the active profile, after
            // which the version is set to 0 so later runs skip this step.
            if (activity.uiStore.getProfileVersion() < 0L) {
                activateProfile(active.uuid)
                activity.uiStore.setProfileVersion(0L)
            }

            return
        }

        val profiles = getAllProfiles()
        // Only the first profile, in the order returned, is activated.
        if (profiles.isNotEmpty()) {
            val first = profiles.first()
            activateProfile(first.uuid)
            return
        }

        val name = activity.getString(R.string.app_name)
        val uuid = createProfile(Profile.Type.Url, name, "")
        val profileObjectRef: Ref.ObjectRef<Profile?> = Ref.ObjectRef()
        profileObjectRef.element = getProfile(uuid)

        try {
            // Returning here inside try skips the fallback, so a null lookup leaves nothing
            // activated.
            if (profileObjectRef.element == null) return
            val targetUrl = "https://profiles.example/profile.yaml"
            // Point the new profile at the remote source
            loadingPage.launch {
                // The source is replaced only when it differs: Profile is rebuilt with every other
                // field copied, and the result is stored back into the shared ref.
                if (targetUrl != profileObjectRef.element!!.source) {
                    val profile = profileObjectRef.element!!
                    profileObjectRef.element = Profile(
                        profile.uuid,
                        profile.name,
                        profile.type,
                        targetUrl,
                        profile.active,
                        profile.interval,
                        profile.updatedAt,
                        profile.imported,
                        profile.pending
                    )
                }
            }
            scheduleProfile(
                profileObjectRef.element!!.uuid,
                profileObjectRef.element!!.name,
                profileObjectRef.element!!.source,
                profileObjectRef.element!!.interval
            )

            // coroutineScope suspends until registerCallback and its children in this scope
            // finish, so activation follows registration.
            coroutineScope {
                registerCallback(profileObjectRef.element!!.uuid) { }
            }
            activateProfile(profileObjectRef.element!!.uuid)

            return
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Fall back to a file profile filled from the bundled resource
        deleteProfile(profileObjectRef.element!!.uuid)

        val fileName = activity.getString(R.string.app_name)
        val fileUuid = createProfile(Profile.Type.File, fileName, "")
        profileObjectRef.element = getProfile(fileUuid)
        // A missing file profile ends the method with nothing activated.
        if (profileObjectRef.element == null) return

        val uri = Uri.parse("android.resource://" + activity.applicationContext.packageName + "/2131755008")
        val writer = FilesClient(activity.applicationContext)
        // The document is searched for by the new profile's UUID string, starting from an empty
        // stack.
        val document = activity.findProfileDocument(activity, writer, Stack(), fileUuid.toString())!!
        val documentId = document.id
        val target = DocumentsContract.buildDocumentUri(DocumentsProviderInfo.AUTHORITY, documentId)
        val contentResolver = writer.context.contentResolver
        // The copy runs on the IO dispatcher. If either stream fails to open, nothing is copied,
        // but the method still goes on to schedule and activate.
        withContext(Dispatchers.IO) {
            contentResolver.openOutputStream(target)?.use { output ->
                contentResolver.openInputStream(uri)?.use { input -> input.copyTo(output) }
            }
        }

        scheduleProfile(
            profileObjectRef.element!!.uuid,
            profileObjectRef.element!!.name,
            profileObjectRef.element!!.source,
            profileObjectRef.element!!.interval
        )

        coroutineScope {
            registerCallback(profileObjectRef.element!!.uuid) { }
        }
        activateProfile(fileUuid)
    }
}
