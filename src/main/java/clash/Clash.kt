/*
 * Either returns the system's VPN consent intent for the caller to launch, or starts TunService
 * and returns null.
 */
package clash

import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.cyralix.power.service.TunService

/**
 * Starts the VPN service (TunService) on the active profile. Returns VpnService.prepare's intent
 * instead, starting nothing, while the user has not yet allowed the VPN. Java calls it as
 * ClashKt.startClashService(context).
 */
fun Context.startClashService(): Intent? {
    // prepare gives null once consent exists.
    VpnService.prepare(this)?.let { return it }
    startService(Intent(this, TunService::class.java))
    return null
}
