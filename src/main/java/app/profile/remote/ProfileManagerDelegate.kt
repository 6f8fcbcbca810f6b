/*
 * Exposes a ProfileManager over Android Binder by wrapping another ProfileManager and forwarding
 * every call to it. Incoming transactions arrive in onTransact, which checks the interface token
 * and reads each code's arguments from the data parcel in a fixed order. It then hands
 * SuspendTransactor a block that calls the matching suspend method and writes the reply. UUID
 * arguments travel in Parcel's serializable layout and are read back by readUuid, which accepts
 * only UUID. Clients must write arguments in the same order and encoding that each branch reads.
 */
package app.profile.remote

import android.os.Binder
import android.os.Parcel
import app.binder.SuspendTransactor
import com.cyralix.power.service.model.Profile
import java.io.ByteArrayInputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.util.UUID

/**
 * Serves both as the ProfileManager interface and as the Binder stub, so local code can call it
 * directly while remote callers reach the same methods through onTransact.
 */
public class ProfileManagerDelegate(private val delegate: ProfileManager) :
    ProfileManager, Binder() {
    /**
     * Each branch passes this same string to enforceInterface, and a caller whose token differs is
     * rejected with SecurityException.
     */
    public override fun getInterfaceDescriptor(): String {
        return "com.cyralix.power.service.remote.IProfileManager"
    }

    /**
     * This override and every one below pass their arguments to delegate unchanged and return its
     * result.
     */
    override suspend fun createProfile(type: Profile.Type, name: String, source: String): UUID {
        return delegate.createProfile(type, name, source)
    }

    override suspend fun getProfileUuid(profileId: UUID): UUID {
        return delegate.getProfileUuid(profileId)
    }

    override suspend fun registerCallback(profileId: UUID, callback: ProfileCallback?) {
        delegate.registerCallback(profileId, callback)
    }

    override suspend fun stopProfile(profileId: UUID) {
        delegate.stopProfile(profileId)
    }

    override suspend fun scheduleProfile(profileId: UUID, name: String, source: String, interval: Long) {
        delegate.scheduleProfile(profileId, name, source, interval)
    }

    override suspend fun activateProfile(profileId: UUID) {
        delegate.activateProfile(profileId)
    }

    override suspend fun getProfile(profileId: UUID): Profile? {
        return delegate.getProfile(profileId)
    }

    override suspend fun getAllProfiles(): List<Profile> {
        return delegate.getAllProfiles()
    }

    override suspend fun getActiveProfile(): Profile? {
        return delegate.getActiveProfile()
    }

    override suspend fun saveProfile(profile: Profile) {
        delegate.saveProfile(profile)
    }

    override suspend fun deleteProfile(profileId: UUID) {
        delegate.deleteProfile(profileId)
    }

    public override fun onTransact(
        code: Int,
        data: Parcel,
        reply: Parcel?,
        flags: Int,
    ): Boolean {
        // Each code selects one method, and the numbers must match the ones the client sends.
        when (code) {
            1 -> {
                // Without a reply parcel there is nowhere to write the result, so the call is
                // reported as not handled before any data is read.
                if (reply == null) return false
                data.enforceInterface("com.cyralix.power.service.remote.IProfileManager")
                // Type is sent as its ordinal, so 0 selects the first constant, and a value
                // outside 0 until values().size throws before the transaction starts.
                val TempType = Profile.Type.values()[data.readInt()]
                // A null string here throws NullPointerException, so the name and source must both
                // be present.
                val TempProfileName = data.readString()!!
                val TempCreationSource = data.readString()!!
                // All arguments are read from data before this call, so the block only uses
                // captured values. Inside it the no-exception header comes before the result,
                // matching the order in which the client reads the reply.
                SuspendTransactor.transact(data, reply) { parcel ->
                    val result = createProfile(TempType, TempProfileName, TempCreationSource)
                    parcel.writeNoException()
                    // The UUID is written in serializable form, the same layout that readUuid
                    // parses on the way in.
                    parcel.writeSerializable(result)
                }
            }

            2 -> {
                if (reply == null) return false
                data.enforceInterface("com.cyralix.power.service.remote.IProfileManager")
                val TempProfileId = readUuid(data)
                SuspendTransactor.transact(data, reply) { parcel ->
                    val result = delegate.getProfileUuid(TempProfileId)
                    parcel.writeNoException()
                    parcel.writeSerializable(result)
                }
            }

            3 -> {
                if (reply == null) return false
                data.enforceInterface("com.cyralix.power.service.remote.IProfileManager")
                val TempProfileId = readUuid(data)
                // A leading int flag tells whether a callback follows: 0 yields a null callback,
                // and any other value means a strong binder comes next.
                val callback = data.takeIf { it.readInt() != 0 }?.let {
                    it.readStrongBinder()!!.run {
                        ProfileCallback::class
                        // A binder that already implements ProfileCallback in this process is used
                        // as is, and any other binder is wrapped in ProfileCallbackProxy.
                        this as? ProfileCallback ?: ProfileCallbackProxy(this)
                    }
                }
                SuspendTransactor.transact(data, reply) { parcel ->
                    registerCallback(TempProfileId, callback)
                    parcel.writeNoException()
                }
                return true
            }

            4 -> {
                if (reply == null) return false
                data.enforceInterface("com.cyralix.power.service.remote.IProfileManager")
                val TempProfileId = readUuid(data)
                SuspendTransactor.transact(data, reply) { parcel ->
                    delegate.stopProfile(TempProfileId)
                    parcel.writeNoException()
                }
            }

            5 -> {
                if (reply == null) return false
                data.enforceInterface("com.cyralix.power.service.remote.IProfileManager")
                val TempProfileId = readUuid(data)
                SuspendTransactor.transact(data, reply) { parcel ->
                    deleteProfile(TempProfileId)
                    parcel.writeNoException()
                }
            }

            6 -> {
                if (reply == null) return false
                data.enforceInterface("com.cyralix.power.service.remote.IProfileManager")
                val TempProfileId = readUuid(data)
                val TempProfileName = data.readString()!!
                val TempSource = data.readString()!!
                // The interval is a raw long passed straight through, and no unit or range is
                // checked here.
                val TempInterval = data.readLong()
                SuspendTransactor.transact(data, reply) { parcel ->
                    scheduleProfile(
                        TempProfileId,
                        TempProfileName,
                        TempSource,
                        TempInterval
                    )
                    parcel.writeNoException()
                }
                return true
            }

            7 -> {
                if (reply == null) return false
                data.enforceInterface("com.cyralix.power.service.remote.IProfileManager")
                val TempProfileId = readUuid(data)
                SuspendTransactor.transact(data, reply) { parcel ->
                    activateProfile(TempProfileId)
                    parcel.writeNoException()
                }
            }

            8 -> {
                if (reply == null) return false
                data.enforceInterface("com.cyralix.power.service.remote.IProfileManager")
                val TempProfileId = readUuid(data)
                SuspendTransactor.transact(data, reply) { parcel ->
                    val result = getProfile(TempProfileId)
                    parcel.writeNoException()
                    // A 1 or 0 presence flag precedes the profile so the client can tell a null
                    // result from a value.
                    if (result != null) {
                        parcel.writeInt(1)
                        result.writeToParcel(parcel, 0)
                    } else {
                        parcel.writeInt(0)
                    }
                }
            }

            9 -> {
                if (reply == null) return false
                data.enforceInterface("com.cyralix.power.service.remote.IProfileManager")
                SuspendTransactor.transact(data, reply) { parcel ->
                    val result = getAllProfiles()
                    parcel.writeNoException()
                    // The count comes first, and the profiles follow back to back with no per-item
                    // flag, so an empty list writes only 0.
                    parcel.writeInt(result.size)
                    for (thing in result) {
                        thing.writeToParcel(parcel, 0)
                    }
                }
                return true
            }

            10 -> {
                if (reply == null) return false
                data.enforceInterface("com.cyralix.power.service.remote.IProfileManager")
                SuspendTransactor.transact(data, reply) { parcel ->
                    val result = getActiveProfile()
                    parcel.writeNoException()
                    if (result != null) {
                        parcel.writeInt(1)
                        result.writeToParcel(parcel, 0)
                    } else {
                        parcel.writeInt(0)
                    }
                }
                return true
            }

            11 -> {
                if (reply == null) return false
                data.enforceInterface("com.cyralix.power.service.remote.IProfileManager")
                // The profile is read with no presence flag, so the client must always send one,
                // unlike the replies of codes 8 and 10.
                val TempProfile = Profile.CREATOR.createFromParcel(data)
                SuspendTransactor.transact(data, reply) { parcel ->
                    saveProfile(TempProfile)
                    parcel.writeNoException()
                }
            }

            else -> return super.onTransact(code, data, reply, flags)
        }
        return true
    }

    /**
     * Reads a UUID in the layout Parcel.writeSerializable produces: the class name string, then a
     * byte array of Java-serialized data.
     */
    private fun readUuid(data: Parcel): UUID {
        val name = data.readString()
        // The name is checked before any bytes are deserialized, so a parcel naming another class,
        // or none, fails with InvalidClassException.
        if (name != UUID::class.java.name) throw InvalidClassException(name)
        val bytes = data.createByteArray() ?: throw InvalidClassException(name)
        // The use block closes the stream after the single object is read.
        return object : ObjectInputStream(ByteArrayInputStream(bytes)) {
            override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                // resolveClass runs for every class descriptor in the stream, so a stream that
                // names any class other than UUID fails instead of loading that class.
                if (desc.name != UUID::class.java.name) throw InvalidClassException(desc.name)
                return super.resolveClass(desc)
            }
        }.use { it.readObject() as UUID }
    }

    public companion object
}
