/*
 * Owns the VPN interface for one runtime: it builds the interface, passes the descriptor and
 * itself to the core, then holds until cancellation. The core calls back into it to keep its own
 * sockets off the VPN and to ask which app owns a connection.
 */
package com.cyralix.power.service.clash.module

import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.Process
import com.cyralix.caltanor.R
import com.cyralix.power.core.bridge.Bridge
import com.cyralix.power.core.bridge.TunInterface
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.awaitCancellation

/**
 * Runs the tun: builds the VPN interface of [vpn], hands its descriptor to the core and stops the
 * core's tun when the runtime ends. Reports once the tun runs.
 */
class TunModule(private val vpn: VpnService) : Module<Unit>(vpn), TunInterface {
    override suspend fun execute() {
        val builder = vpn.Builder()
            .setSession(vpn.getString(R.string.app_name))
            .setMtu(TUN_MTU)
            .addAddress(InetAddress.getByName(TUN_ADDRESS), TUN_PREFIX)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .addDnsServer(InetAddress.getByName(TUN_DNS))
        // A host without tun devices (the test host) gives no descriptor: the core stand-in's tun
        // stands in for the device.
        val fd = builder.establish()?.detachFd() ?: Bridge.standInTun()
        // detachFd hands ownership of the raw descriptor over, here to the core.
        Bridge.nativeStartTun(fd, this)
        report(Unit)
        try {
            // Holds the tun open until the runtime cancels this coroutine; the core's tun is
            // stopped on the way out.
            awaitCancellation()
        } finally {
            Bridge.nativeStopTun()
        }
    }

    /** Keeps the core's own connections out of the VPN. */
    override fun markSocket(fd: Int) {
        vpn.protect(fd)
    }

    override fun querySocketUid(protocol: Int, sourceAddress: String, destinationAddress: String): Int {
        // getConnectionOwnerUid exists from API 29; on earlier levels no owner is looked up.
        if (Build.VERSION.SDK_INT < 29) return Process.INVALID_UID
        return vpn.getSystemService(ConnectivityManager::class.java)
            .getConnectionOwnerUid(protocol, sourceAddress.socketAddress(), destinationAddress.socketAddress())
    }

    /** "host:port", the host an IP address, in brackets for IPv6. */
    private fun String.socketAddress() =
        InetSocketAddress(InetAddress.getByName(substringBeforeLast(':').removeSurrounding("[", "]")), substringAfterLast(':').toInt())

    private companion object {
        const val TUN_MTU = 9000
        const val TUN_ADDRESS = "172.19.0.1"
        const val TUN_PREFIX = 30
        const val TUN_DNS = "172.19.0.2"
    }
}
