/*
 * Checks two AnalyticsHelper behaviours: which install_time user property bucket an install age
 * gets, and that the launch report keeps retrying until the backend answers. installTime stores an
 * install timestamp, then loads a fresh copy of AnalyticsHelper so its start-up runs again and
 * reads that timestamp. The retry test starts with nothing listening on the configured port and
 * starts a server there partway through.
 */
package com.smart.vpn.fast.proxy

import ads.util.PrefsStore
import android.os.Looper
import app.analytics.AnalyticsHelper
import app.common.lib.base.config.util.reportAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.backend.BackendServer
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Paths
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AnalyticsRulesTest {
    companion object {
        /** No backend here until the retry test starts one. */
        private val port = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }

        @BeforeClass @JvmStatic fun backendDown() { System.setProperty("smartvpn.backend.url", "http://127.0.0.1:$port/") }
    }

    /** AnalyticsHelper's start-up run again, as in a new process, installed [days] ago (a year is 365 days). */
    private fun installTime(days: Int): String {
        // GMT keeps the day arithmetic independent of the test machine's time zone.
        val c = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        val day = c.get(Calendar.DAY_OF_YEAR) - days
        if (day < 1) c.add(Calendar.YEAR, -1)
        // Crossing New Year: on day 3 with 10 days, day becomes -7, the year steps back, and day
        // 358 is set.
        c.set(Calendar.DAY_OF_YEAR, if (day < 1) day + 365 else day)
        // commit() writes synchronously, so the value is stored before the reloaded class reads
        // it.
        PrefsStore.prefs.edit().putLong("user_retention_day_ts", c.timeInMillis).commit()
        val name = AnalyticsHelper::class.java.name
        val parent = AnalyticsHelper::class.java.classLoader!!
        // The class bytes are read from the classpath so a second loader can define the class
        // again.
        val bytes = parent.getResourceAsStream(name.replace('.', '/') + ".class")!!.readBytes()
        // The child loader defines only AnalyticsHelper and delegates every other class to the
        // parent. Class.forName with true initializes this copy, running its start-up again
        // against the same app state.
        Class.forName(name, true, object : ClassLoader(parent) {
            override fun loadClass(n: String, resolve: Boolean): Class<*> =
                if (n == name) findLoadedClass(n) ?: defineClass(n, bytes, 0, bytes.size) else super.loadClass(n, resolve)
        })
        // Returns the latest install_time property, which the reloaded copy has just logged.
        return AppHost.analytics.last { it.startsWith("property install_time=") }.substringAfter('=')
    }

    @Test
    fun installTimeBuckets() {
        // The ages sit on each side of every bucket edge: 6 and 7, 13 and 14, 27 and 28, 60 and
        // 61, 90 and 91.
        mapOf(6 to "v6(6)", 7 to "v7(7~13)", 13 to "v7(7~13)", 14 to "v8(14~20)", 27 to "v9(21~27)", 28 to "v10(28~60)",
            60 to "v10(28~60)", 61 to "v12.0(61.0~90.0)", 90 to "v12.0(61.0~90.0)", 91 to "v13.0(91.0~120.0)")
            .forEach { (days, label) -> assertEquals("$days days", label, installTime(days)) }
    }

    /** Run on the main thread, the report waits on the device's virtual clock. */
    @Test
    fun launchReportRetriedAfterSixMinutesUntilSent() {
        val job = GlobalScope.launch(Dispatchers.Main) { reportAnalytics() }
        // The first attempt runs and fails here, because nothing is listening yet.
        AppHost.pump(2000)
        val backend = BackendServer.start(port, Paths.get("stubs/server/data"))
        val looper = shadowOf(Looper.getMainLooper())
        // 350 s of virtual time is short of six minutes, so no retry has reached the newly started
        // backend.
        looper.idleFor(Duration.ofSeconds(350))
        AppHost.pump(1000)
        assertTrue(backend.records("ana/prove/").isEmpty())
        // Ten more seconds pass the six-minute mark and let the retry through.
        looper.idleFor(Duration.ofSeconds(10))
        AppHost.pumpUntil { job.isCompleted }
        // Exactly one report arrives, so no attempt is made after the one that succeeds.
        assertEquals(1, backend.records("ana/prove/").size)
        // Stopping the server frees the port again.
        backend.stop()
    }
}
