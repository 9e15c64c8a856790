/*
 * Shows the connect interstitial from home and clicks it to leave the app. Coming back to home
 * must then finish the ad screen and clear AppState.locked.
 */
package com.smart.vpn.fast.proxy

import ads.manager.AdManager
import ads.util.AppState
import android.view.ViewGroup
import com.google.android.gms.ads.AdActivity
import com.smart.vpn.fast.proxy.ui.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LockedAdTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    @Test
    fun clickedInterstitialIsFinishedWhenTheUserComesBackHome() {
        val home = AppHost.launch()
        // Waits until the ad_connect placement has listeners, the point from which
        // showInterstitial is expected to return true.
        AppHost.pumpUntil { AdManager.adDatas["ad_connect"]!!.listeners.isNotEmpty() }
        assertTrue(home.showInterstitial(fromSwitch = true, toConnect = true))
        val ad = AppHost.await(AdActivity::class.java)
        // The click takes the user out of the app; the ad screen is left open behind.
        ad.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        // locked stays set while the user is away from the app through the ad.
        assertTrue(AppState.locked)
        AppHost.background()
        AppHost.foreground(MainActivity::class.java)
        assertTrue(ad.isFinishing)
        assertFalse(AppState.locked)
    }
}
