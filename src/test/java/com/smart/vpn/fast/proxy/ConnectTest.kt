/*
 * Drives the connect path from the home tap through the tunnel service to the result screen. It
 * exposes connect() and result() so that DisconnectTest can reuse them. connect() returns with the
 * interstitial still to be dismissed, so result() has to follow it.
 */
package com.smart.vpn.fast.proxy

import android.widget.TextView
import app.config.remote.AppConfigRepository
import app.vpn.core.bg.VpnTunnelService
import app.vpn.core.preference.DataStore
import app.vpn.state.VpnState
import com.github.shadowsocks.database.PrivateDatabase
import com.google.android.gms.ads.AdActivity
import com.smart.vpn.fast.proxy.ui.ConnectResultActivity
import com.smart.vpn.fast.proxy.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }

        /** Home screen, connect tapped with the VPN permission granted, run until the tunnel is up. */
        fun connect(): MainActivity {
            val home = AppHost.launch()
            // A null prepare result means the VPN permission already counts as granted, so no
            // consent screen interrupts the tap.
            ShadowVpnService.setPrepareResult(null)
            AppConfigRepository.isConfigReady = true // the optional upgrade prompt was answered before
            home.connectBtn.performClick()
            // State 2 is what the view shows right after the tap. AppHost.runServices is pumped so
            // the started tunnel service actually runs until state 3.
            assertEquals(2, home.connectionStatusView.state)
            AppHost.pumpUntil { AppHost.runServices(); home.connectionStatusView.state == 3 }
            return home
        }

        /** Closes the interstitial; the result screen it opens. */
        fun result(): ConnectResultActivity {
            AppHost.await(AdActivity::class.java).onBackPressed()
            return AppHost.await(ConnectResultActivity::class.java)
        }
    }

    @Test
    fun connectSavesTheChosenServerStartsTheTunnelAndShowsTheResult() {
        val home = connect()
        val server = home.viewModel.selectedServer!!
        assertEquals(server.ip, PrivateDatabase.profileDao.get(DataStore.profileId)!!.host)
        assertEquals(VpnState.Connected, VpnTunnelService.state)
        assertEquals(home.getString(R.string.main_connected), home.connectBtn.text)
        val screen = result()
        // The result screen receives 4097 after a connection, while DisconnectTest expects 4098
        // after a disconnection.
        assertEquals(4097, screen.intent.getIntExtra("connectResult", 0))
        assertEquals("${server.countryName}(${server.ip})",
            screen.findViewById<TextView>(R.id.tv_connect_result_address_info).text.toString())
    }
}
