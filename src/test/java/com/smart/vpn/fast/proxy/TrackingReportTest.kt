/*
 * Checks the reports the app posts when a connect fails or succeeds. report(n) keeps pumping,
 * running services and backing out of any ad screen on each pass, until the backend has recorded n
 * requests under ana/prov2/; it then returns the nth. Calling it again for the same n returns at
 * once.
 */
package com.smart.vpn.fast.proxy

import android.view.View
import androidx.fragment.app.DialogFragment
import app.config.remote.AppConfigRepository
import com.google.android.gms.ads.AdActivity
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class TrackingReportTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    /** The [n]th tracking report, once in; meanwhile the VPN service runs and ads are closed. */
    private fun report(n: Int): String {
        AppHost.pumpUntil {
            AppHost.runServices()
            // runCatching lets a failure here skip only this pass's ad close.
            runCatching { AppHost.next(AdActivity::class.java)?.onBackPressed() }
            AppHost.backend.records("ana/prov2/").size >= n
        }
        return AppHost.backend.records("ana/prov2/")[n - 1]
    }

    @Test
    fun failedAndMadeConnectsAreReported() {
        val home = AppHost.launch()
        // A null prepare result means VPN permission is already granted, so no consent screen
        // opens.
        ShadowVpnService.setPrepareResult(null)
        val connect = home.findViewById<View>(R.id.tv_main_connect)
        connect.performClick()
        AppHost.pump(500)
        (home.supportFragmentManager.findFragmentByTag("UpgradeDialog") as DialogFragment).dialog!!
            .findViewById<View>(R.id.iv_dialog_upgrade_close).performClick()
        // The backend refuses an expired token: the connect fails with code 1.
        AppConfigRepository.token = "expired"
        connect.performClick()
        // The report is the assertion message, shown if the check fails.
        assertTrue(report(1), report(1).contains("\"trackDetail\":{\"code\":1,\"tp\""))
        AppConfigRepository.token = null
        AppHost.pumpUntil { connect.isEnabled }
        connect.performClick()
        val made = report(2)
        val host = home.viewModel.selectedServer!!.ip
        assertTrue(made, host.startsWith("127.0.0.") && "{\"code\":0,\"host\":\"$host\"" in made)
    }
}
