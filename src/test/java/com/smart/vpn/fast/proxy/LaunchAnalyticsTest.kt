/*
 * Checks the events and properties a cold launch logs, and the single launch report it posts to
 * the backend's ana/prove/ path.
 */
package com.smart.vpn.fast.proxy

import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchAnalyticsTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    @Test
    fun coldLaunchLogsAndSendsOneLaunchReport() {
        AppHost.launch()
        AppHost.pumpUntil { AppHost.backend.records("ana/prove/").isNotEmpty() }
        // Two more seconds after the first report give a duplicate time to arrive, so that
        // single() would fail on it.
        AppHost.pump(2000)
        val logged = AppHost.analytics
        assertTrue(logged.toString(), logged.containsAll(listOf("event begin_all {}", "event begin_co {}",
            "event appLaunch_cold {}", "property install_time=v0(0)", "property launch_kingdom_device=US",
            "property vpn_ip=", "property vpn_kingdom=",
            "event ad_interstitial_show {source=coldLaunch}", "event Ginterstitial_arise1 {situation=co}")))
        assertTrue(logged.none { "begin_ho" in it || "appLaunch_hot" in it })
        val report = AppHost.backend.records("ana/prove/").single()
        // lifeId must equal the Android id DeviceSetup writes, and locale the device's en_US
        // default.
        listOf("pkg\":\"com.smart.vpn.fast.proxy", "releaseVer\":\"1.2.5", "lifeId\":\"5f2d0c9a41b7e3d8", "locale\":\"en_US")
            .forEach { assertTrue(report, it in report) }
    }
}
