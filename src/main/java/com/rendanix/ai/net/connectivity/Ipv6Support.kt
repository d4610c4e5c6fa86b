package com.rendanix.ai.net.connectivity

import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface

/** Detect whether this device has an IPv6 global address. */
internal object Ipv6Support {
    /**
     * Only global unicast IPv6 counts: loopback, link-local, site-local, unspecified, multicast
     * and ULA are excluded.
     */
    fun isGlobalIpv6(a: InetAddress): Boolean = a is Inet6Address &&
        !a.isLoopbackAddress && !a.isLinkLocalAddress && !a.isSiteLocalAddress &&
        !a.isAnyLocalAddress && !a.isMulticastAddress &&
        (a.address[0].toInt() and 0xFE) != 0xFC // exclude ULA fc00::/7

    /**
     * Errs toward true: false only when a successful listing shows no global IPv6 on any up,
     * non-loopback interface.
     */
    fun detect(): Boolean {
        return try {
            val ifs = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            val up = ifs.filter { it.isUp && !it.isLoopback }
            val addrs = up.flatMap { it.inetAddresses.toList() }
            if (ifs.isEmpty()) return true // no interfaces listed → assume available
            addrs.any(::isGlobalIpv6)
        } catch (e: Exception) {
            true // detection failed → assume available
        }
    }
}
