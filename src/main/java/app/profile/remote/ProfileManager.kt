/*
 * Declares the profile calls and the fetch-progress callback that crosses from service to app. The
 * app wraps its ProfileCallback in ProfileCallbackBinder. The service calls it through
 * ProfileCallbackProxy with one-way transactions, each carrying a FetchStatus encoded by its
 * serializer.
 */
package app.profile.remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.cyralix.power.core.model.FetchStatus
import com.cyralix.power.service.model.Profile
import java.util.UUID
import parcel.ParcelDecoder
import parcel.ParcelEncoder

/** The profiles kept by the service (ProfileManagerDelegate serves it, ProfileManagerProxy calls it). */
interface ProfileManager {
    suspend fun createProfile(type: Profile.Type, name: String, source: String): UUID

    suspend fun getProfileUuid(profileId: UUID): UUID

    /** Fetches and commits the profile, reporting its progress to [callback]. */
    suspend fun registerCallback(profileId: UUID, callback: ProfileCallback?)

    suspend fun stopProfile(profileId: UUID)

    suspend fun scheduleProfile(profileId: UUID, name: String, source: String, interval: Long)

    suspend fun activateProfile(profileId: UUID)

    suspend fun getProfile(profileId: UUID): Profile?

    suspend fun getAllProfiles(): List<Profile>

    suspend fun getActiveProfile(): Profile?

    suspend fun saveProfile(profile: Profile)

    suspend fun deleteProfile(profileId: UUID)
}

/** Receives the progress of a profile fetch. */
fun interface ProfileCallback {
    fun updateStatus(status: FetchStatus)
}

/**
 * Checked on receipt, so the two callback classes below must agree on it.
 */
private const val CALLBACK_DESCRIPTOR = "com.cyralix.power.service.remote.IProfileCallback"

/** Carries an app's ProfileCallback to the service, where ProfileCallbackProxy calls it. */
class ProfileCallbackBinder(private val callback: ProfileCallback) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Codes other than FIRST_CALL_TRANSACTION are left to Binder.
        if (code != FIRST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(CALLBACK_DESCRIPTOR)
        // Decoded with the same FetchStatus serializer the proxy encodes with, so any change to
        // that serializer must reach both sides.
        callback.updateStatus(FetchStatus.serializer().deserialize(ParcelDecoder(data)))
        return true
    }
}

/** The service's view of a ProfileCallback that lives behind [binder] in the app. */
class ProfileCallbackProxy(private val binder: IBinder) : ProfileCallback {
    override fun updateStatus(status: FetchStatus) {
        val data = Parcel.obtain()
        try {
            data.writeInterfaceToken(CALLBACK_DESCRIPTOR)
            FetchStatus.serializer().serialize(ParcelEncoder(data), status)
            // One-way: the service's progress report returns without waiting for the app's
            // callback, and no reply parcel is read.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}
