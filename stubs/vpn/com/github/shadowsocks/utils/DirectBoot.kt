// Part of the small local replacement of the VPN core library (the tunnel itself is a stand-in).
package com.github.shadowsocks.utils

/**
 * The shadowsocks DirectBoot.flushTrafficStats saves changed traffic counters of the direct-boot
 * profile back to the profile database and refreshes that copy; this empty body does neither.
 */
object DirectBoot {
    /** The stand-in keeps no direct-boot copy of the running profile, so there is nothing to do. */
    fun flushTrafficStats() {}
}
