/*
 * Connects with ConnectTest's helpers, clears the first result screen, then taps connect again to
 * check the stopping path.
 */
package com.smart.vpn.fast.proxy

import app.vpn.core.bg.VpnTunnelService
import app.vpn.state.VpnState
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DisconnectTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    @Test
    fun tappingAgainStopsTheTunnelAndShowsTheResult() {
        val home = ConnectTest.connect()
        ConnectTest.result()
        home.connectBtn.performClick()
        // State 4 shows right after the tap. State 1 is what the view settles into once the tunnel
        // has stopped.
        assertEquals(4, home.connectionStatusView.state)
        AppHost.pumpUntil { home.connectionStatusView.state == 1 }
        assertEquals(VpnState.Stopped, VpnTunnelService.state)
        assertEquals(home.getString(R.string.main_connect), home.connectBtn.text)
        assertEquals(4098, ConnectTest.result().intent.getIntExtra("connectResult", 0))
    }
}
