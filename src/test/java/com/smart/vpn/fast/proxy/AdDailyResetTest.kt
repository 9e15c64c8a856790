/*
 * Checks that a stored ad start date from yesterday makes AdManager reset every placement's show
 * and click counters to zero and store today's date. The counters are set to 3 before this test
 * first touches AdManager, so a zero sum for each placement proves the reset happened.
 */
package com.smart.vpn.fast.proxy

import ads.manager.AdManager
import ads.util.PrefsStore
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class AdDailyResetTest {
    companion object {
        /** The app's requests find nothing, so its config sync does not start AdManager before the test does. */
        @BeforeClass @JvmStatic fun backend() {
            // AppHost.backend starts the server and sets the property itself, so the URL must be
            // overridden after that call to take effect.
            System.setProperty("smartvpn.backend.url", AppHost.backend.baseUrl() + "offline/")
        }
    }

    @Test
    fun startOnANewDayResetsEveryPlacementsCounters() {
        val yesterday = GregorianCalendar().apply { add(Calendar.DAY_OF_MONTH, -1) }
        // Stored as year, month and day from Calendar fields 1, 2 and 5 (YEAR, MONTH,
        // DAY_OF_MONTH), with months counting from 0.
        PrefsStore.putString2("key_ad_init_time", "${yesterday.get(1)},${yesterday.get(2)},${yesterday.get(5)}")
        AdEngineTest.counters(3)
        // This is the first AdManager access in the test, made after the date and counters are in
        // place.
        assertEquals(6, AdManager.adDatas.size)
        AdManager.adDatas.values.forEach { assertEquals(0, it.displayCount + it.clickCount) }
        val today = GregorianCalendar()
        assertEquals("${today.get(1)},${today.get(2)},${today.get(5)}", PrefsStore.getString("key_ad_init_time"))
    }
}
