/*
 * Robolectric tests of the service-list screen: opening it, picking a row, the result it finishes
 * with and how the home screen shows that pick. list waits until the recycler holds six rows, and
 * pick taps one by its child position, so row numbers are screen positions. Tests share
 * process-wide state through AppConfigRepository.service, which holds the current choice, and
 * ShadowPing.delays.
 */
package com.smart.vpn.fast.proxy

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.remote.AppConfigRepository
import com.smart.vpn.fast.proxy.ui.ServiceListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ServiceListTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }

        /** The list screen [intent] opens, once it shows the smart row and the five services. */
        fun list(intent: Intent = Intent(AppHost.app, ServiceListActivity::class.java)): ServiceListActivity {
            val screen = Robolectric.buildActivity(ServiceListActivity::class.java, intent).setup().get()
            // Row 0 is the smart row and rows 1 to 5 are the services, the numbering every test
            // here uses.
            AppHost.pumpUntil { rows(screen).childCount == 6 }
            return screen
        }

        private fun rows(screen: ServiceListActivity) = screen.findViewById<RecyclerView>(R.id.rv_service_list)

        /** Taps a row; the result the screen finishes with. */
        fun pick(screen: ServiceListActivity, row: Int): Int {
            rows(screen).getChildAt(row).performClick()
            return shadowOf(screen).resultCode
        }
    }

    private fun delay(screen: ServiceListActivity, row: Int) = rows(screen).getChildAt(row).findViewById<TextView>(R.id.tv_item_service_delay)

    @Test
    fun aPickedLocationShowsOnTheHomeScreen() {
        val home = AppHost.launch()
        for ((row, name, flag) in listOf(Triple(2, "Japan", R.drawable.ic_japan),
                Triple(0, home.getString(R.string.smart_location), R.drawable.ic_smart_location))) {
            home.selectLocationView.performClick()
            // The same recorded intent goes to the list and to receiveResult, so home takes the
            // pick as the answer to its own request.
            val intent = shadowOf(AppHost.app).nextStartedActivity
            shadowOf(home).receiveResult(intent, pick(list(intent), row), null)
            assertEquals(name, home.locationNameTv.text.toString())
            assertEquals(flag, shadowOf(home.locationIconIv.drawable).createdFromResId)
        }
    }

    @Test
    fun onlyAChangedChoiceReturnsOk() {
        // With no stored service the smart row is the current choice: row 0 repeats it
        // (cancelled), row 2 changes it (OK), row 2 again repeats it, and row 0 changes it back.
        AppConfigRepository.service = null
        assertEquals(Activity.RESULT_CANCELED, pick(list(), 0))
        assertEquals(Activity.RESULT_OK, pick(list(), 2))
        assertEquals(Activity.RESULT_CANCELED, pick(list(), 2))
        assertEquals(Activity.RESULT_OK, pick(list(), 0))
    }

    @Test
    fun aListRecreatedWhileRefreshingLeavesNoLoadingDialog() {
        val controller = Robolectric.buildActivity(ServiceListActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.iv_title_bar_right_icon).performClick()
        // Only the loading dialog's showing runs before the screen is recreated.
        shadowOf(Looper.getMainLooper()).runOneTask()
        val screen = controller.recreate().get()
        AppHost.pump(1000)
        assertNull(screen.supportFragmentManager.findFragmentByTag("LoadingDialog"))
    }

    @Test
    @Config(shadows = [ShadowPing::class], instrumentedPackages = ["app.util"])
    fun eachServiceShowsItsFastestAnswerInItsColourBand() {
        // United States, Japan and Germany answer at these delays; Singapore and United Kingdom never
        ShadowPing.delays += mapOf("127.0.0.2" to 700, "127.0.0.3" to 300, "127.0.0.7" to 600, "127.0.0.10" to 601)
        val screen = list()
        // Rows 4 and 5 are not awaited, as they never show an MS delay.
        AppHost.pumpUntil { (1..3).all { delay(screen, it).text.endsWith("MS") } }
        listOf("300 MS" to "#05a91c", "600 MS" to "#ff9430", "601 MS" to "#f6271b", "N/A" to "#9b9b9b", "N/A" to "#9b9b9b")
            .forEachIndexed { i, (text, colour) ->
                assertEquals(text, delay(screen, i + 1).text.toString())
                assertEquals(Color.parseColor(colour), delay(screen, i + 1).currentTextColor)
            }
    }
}
