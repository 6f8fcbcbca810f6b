/*
 * Checks that Profile and LogMessage survive being written to a Parcel and read back through their
 * CREATORs, and that a Profile parcel cut short is refused. roundTrip writes, rewinds, reads and
 * then recycles the parcel in finally, so the parcel is released even when reading throws, as it
 * does in the last test.
 */
package parcel

import android.os.Parcel
import com.cyralix.power.core.model.LogMessage
import com.cyralix.power.service.model.Profile
import java.util.Date
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ParcelRoundTripTest {
    private fun <T> roundTrip(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        try {
            write(parcel)
            // Writing leaves the position at the end of the data; without the rewind, reading
            // would start past everything written.
            parcel.setDataPosition(0)
            return read(parcel)
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun profileComesBackEqual() {
        val profile = Profile(UUID.randomUUID(), "Home", Profile.Type.Url, "https://example.org/a.yaml", true, 900_000L, 1234L, true, false)
        // Comparing the whole object checks every field that was written.
        assertEquals(profile, roundTrip({ profile.writeToParcel(it, 0) }, Profile.CREATOR::createFromParcel))
    }

    @Test
    fun logMessageComesBackEqual() {
        val message = LogMessage(7, LogMessage.Level.Warning, "proxy down", Date(1500))
        assertEquals(message, roundTrip({ message.writeToParcel(it, 0) }, { LogMessage.CREATOR.createFromParcel(it) as LogMessage }))
    }

    @Test
    fun profileWithMissingFieldsIsRefused() {
        assertThrows(NullPointerException::class.java) {
            // Only a UUID string and a name are written, so reading the remaining fields from the
            // exhausted parcel must end in a NullPointerException.
            roundTrip({ it.writeString(UUID.randomUUID().toString()); it.writeString("Home") }, Profile.CREATOR::createFromParcel)
        }
    }
}
