/*
 * Every member goes through call with a fixed code and two lambdas. One writes the arguments after
 * the interface token, and the other reads the reply once ipc.SuspendTransactor returns. UUIDs
 * travel as Serializable, and nullable profiles follow a presence int.
 */
package app.profile.remote

import android.os.IBinder
import android.os.Parcel
import com.cyralix.power.service.model.Profile
import ipc.SuspendTransactor
import java.util.UUID

/** App side of IProfileManager: writes each call as ProfileManagerDelegate.onTransact reads it. */
class ProfileManagerProxy(val binder: IBinder) : ProfileManager {
    /**
     * Both parcels are recycled in finally, so read must finish with the reply before call
     * returns, and its result must not keep hold of the parcel.
     */
    private suspend fun <T> call(code: Int, write: Parcel.() -> Unit, read: Parcel.() -> T): T {
        val args = Parcel.obtain()
        val result = Parcel.obtain()
        try {
            args.writeInterfaceToken("com.cyralix.power.service.remote.IProfileManager")
            args.write()
            SuspendTransactor.transact(binder, code, args, result)
            // Rethrows any exception the service wrote into the reply, before a result is read.
            result.readException()
            return result.read()
        } finally {
            args.recycle()
            result.recycle()
        }
    }

    @Suppress("DEPRECATION")
    private fun Parcel.readUuid() = readSerializable() as UUID

    /**
     * Presence flag: 0 means no profile and yields null; any other value means a Profile follows.
     */
    private fun Parcel.readProfile() = if (readInt() != 0) Profile.CREATOR.createFromParcel(this) else null

    override suspend fun createProfile(type: Profile.Type, name: String, source: String): UUID =
        call(1, { writeInt(type.ordinal); writeString(name); writeString(source) }) { readUuid() }

    override suspend fun getProfileUuid(profileId: UUID): UUID =
        call(2, { writeSerializable(profileId) }) { readUuid() }

    override suspend fun registerCallback(profileId: UUID, callback: ProfileCallback?) =
        call(3, {
            writeSerializable(profileId)
            if (callback != null) {
                writeInt(1)
                // A callback that is already a binder is sent as it is; any other is wrapped so
                // the service can call back into this process.
                writeStrongBinder(callback as? IBinder ?: ProfileCallbackBinder(callback))
            } else {
                writeInt(0)
            }
        }) { }

    override suspend fun stopProfile(profileId: UUID) = call(4, { writeSerializable(profileId) }) { }

    override suspend fun deleteProfile(profileId: UUID) = call(5, { writeSerializable(profileId) }) { }

    override suspend fun scheduleProfile(profileId: UUID, name: String, source: String, interval: Long) =
        call(6, { writeSerializable(profileId); writeString(name); writeString(source); writeLong(interval) }) { }

    override suspend fun activateProfile(profileId: UUID) = call(7, { writeSerializable(profileId) }) { }

    override suspend fun getProfile(profileId: UUID): Profile? = call(8, { writeSerializable(profileId) }) { readProfile() }

    /**
     * A count followed by that many profiles, with no presence flag per item.
     */
    override suspend fun getAllProfiles(): List<Profile> =
        call(9, { }) { List(readInt()) { Profile.CREATOR.createFromParcel(this) } }

    override suspend fun getActiveProfile(): Profile? = call(10, { }) { readProfile() }

    override suspend fun saveProfile(profile: Profile) = call(11, { profile.writeToParcel(this, 0) }) { }
}
