package data

import com.cyralix.power.service.model.Profile

/** What scheduleProfile asks of a profile, as ProfileRequestValidator checks it. */
class ProfileRequest(
    @JvmField val name: String,
    @JvmField val url: String,
    @JvmField val type: Profile.Type,
    @JvmField val interval: Long,
)
