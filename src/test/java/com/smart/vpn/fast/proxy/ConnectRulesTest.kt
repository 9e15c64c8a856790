/*
 * Checks how VpnConnectViewModel picks a server and times retries, and how the home screen's
 * connect flow handles a backend that offers no smart server. ShadowPing.delays is keyed by IP, so
 * each test decides which addresses answer a ping and how fast. The app.util package is
 * instrumented so that shadow applies there. answer builds a backend reply whose servers differ
 * only in IP and in a country name built from it.
 */
package com.smart.vpn.fast.proxy

import ads.util.PrefsStore
import app.ads.api.ApiResponse
import app.ads.loading.VpnConnectViewModel
import app.config.remote.AppConfigRepository
import app.vpn.core.preference.DataStore
import com.github.shadowsocks.database.PrivateDatabase
import com.google.android.gms.ads.AdActivity
import com.smart.vpn.fast.proxy.model.Account
import com.smart.vpn.fast.proxy.model.AccountResult
import com.smart.vpn.fast.proxy.model.ServerIpInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPing::class], instrumentedPackages = ["app.util"])
class ConnectRulesTest {
    companion object {
        /**
         * Reads AppHost.backend once, so it exists before any test in the class runs.
         */
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    private val vm = VpnConnectViewModel()

    /**
     * Every server shares one account on port 8388, so the IP is the only thing selection can go
     * by. With no IPs, the server list is empty but present.
     */
    private fun answer(vararg ips: String) = ApiResponse(0, null, AccountResult(listOf("ss"),
        ips.map { ServerIpInfo(it, "", "", "Country $it", "XX", listOf(Account(8388, "s", "aes-256-gcm", "ss"))) }))

    @Test
    fun theFastestReachableServerIsSavedTiesGoingToTheEarlierOne() {
        ShadowPing.delays += mapOf("127.0.0.3" to 40, "127.0.0.4" to 20, "127.0.0.5" to 20)
        assertEquals(3, vm.handleConnectResult(answer("127.0.0.2", "127.0.0.3", "127.0.0.4", "127.0.0.5")))
        assertEquals("127.0.0.4", vm.selectedServer!!.ip)
        // The choice must also reach the stored profile that DataStore.profileId points at, in
        // both host and name.
        val profile = PrivateDatabase.profileDao.get(DataStore.profileId)!!
        assertEquals("127.0.0.4", profile.host)
        assertEquals("Country 127.0.0.4", profile.name)
    }

    @Test
    fun noReachableServerGives2AndAnEmptyListGives6() {
        assertEquals(2, vm.handleConnectResult(answer("127.0.0.6", "127.0.0.7")))
        assertEquals(6, vm.handleConnectResult(answer()))
        // A reply with no result at all is expected to give the same 6 as an empty list.
        assertEquals(6, vm.handleConnectResult(ApiResponse<AccountResult>(0, null, null)))
    }

    @Test
    fun anEmptySmartListFailsWithTheControlsBackAndAnotherLocationConnects() {
        val home = AppHost.launch()
        ShadowVpnService.setPrepareResult(null)
        AppConfigRepository.isConfigReady = true
        PrefsStore.putString2("key_user_country", "KR") // the backend's smart route for KR lists no server
        assertEquals("Connect failed, please try again!", AppHost.toastOf { home.connectBtn.performClick() })
        // The failed attempt may bring up an interstitial, so each pump step closes one if
        // present, until the connect button is enabled again.
        AppHost.pumpUntil { AppHost.next(AdActivity::class.java)?.onBackPressed(); home.connectBtn.isEnabled }
        assertEquals(1, home.connectionStatusView.state)
        assertTrue(home.selectLocationView.isEnabled)

        ShadowPing.delays["127.0.0.11"] = 30
        home.selectLocationView.performClick()
        val intent = shadowOf(AppHost.app).nextStartedActivity
        shadowOf(home).receiveResult(intent, ServiceListTest.pick(ServiceListTest.list(intent), 3), null) // Germany
        home.connectBtn.performClick()
        AppHost.pumpUntil { AppHost.runServices(); home.connectionStatusView.state == 3 }
        assertEquals("127.0.0.11", home.viewModel.selectedServer!!.ip)
    }

    @Test
    fun reconnectWaitsTenSecondsAndElapsedMinutesRoundUp() {
        // A fresh view model allows a retry. After one, more than about 10 s must pass: 9 s ago
        // refuses, 11 s ago allows. Elapsed minutes round up: 59 s gives 1 and 61 s gives 2.
        assertTrue(vm.canReconnect())
        vm.lastRetryTime = System.currentTimeMillis() - 9_000
        assertFalse(vm.canReconnect())
        vm.lastRetryTime = System.currentTimeMillis() - 11_000
        assertTrue(vm.canReconnect())
        vm.connectStartTime = System.currentTimeMillis() - 59_000
        assertEquals(1, vm.getElapsedMinutes())
        vm.connectStartTime = System.currentTimeMillis() - 61_000
        assertEquals(2, vm.getElapsedMinutes())
    }
}
