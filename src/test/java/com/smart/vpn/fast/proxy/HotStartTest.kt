/*
 * Sends a launched app to the background and back to check hot-start logging and the splash
 * interstitial shown over home.
 */
package com.smart.vpn.fast.proxy

import android.os.Looper
import com.google.android.gms.ads.AdActivity
import com.smart.vpn.fast.proxy.ui.SplashActivity
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Instrumented, ads.util reads the device's virtual clock through System.currentTimeMillis. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ads.util"])
class HotStartTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    @Test
    fun hotStartLogsAndShowsSplashAdOverHome() {
        AppHost.launch()
        ShadowLog.clear()
        // Going to the background logs the minutes spent in the app, and a launch shorter than a
        // minute counts as 1.
        AppHost.background()
        assertTrue("event time_inApp {time_value_min=1}" in AppHost.analytics)
        // 150 s away, that is 2.5 minutes, is expected in the log as time_outApp 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150))
        AppHost.foreground()
        assertTrue(AppHost.analytics.containsAll(listOf("event begin_all {}", "event begin_ho {}",
            "event appLaunch_hot {}", "event time_outApp {time_value_min=3}")))
        val splash = AppHost.await(SplashActivity::class.java)
        AppHost.await(AdActivity::class.java).onBackPressed()
        AppHost.pump(1000)
        assertTrue(AppHost.analytics.containsAll(listOf("event ad_interstitial_show {source=hotLaunch}",
            "event Ginterstitial_arise1 {situation=ho}")))
        assertTrue(AppHost.analytics.none { "begin_co" in it || "appLaunch_cold" in it })
        // Closing the ad finishes the splash and starts nothing new, so the existing home screen
        // is back on top.
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(AppHost.app).nextStartedActivity)
    }
}
