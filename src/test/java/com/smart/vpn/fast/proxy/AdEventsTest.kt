/*
 * Launches the app, clicks the loading interstitial once, and checks that the backend got exactly
 * one shown, one clicked and one closing event for the Loading placement. The closing event
 * carries a count of 1.
 */
package com.smart.vpn.fast.proxy

import android.view.ViewGroup
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdEventsTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    @Test
    fun shownAndClickedLoadingAdIsReported() {
        // onAd runs before launch() presses back, so the click happens while the ad is still open.
        AppHost.launch { it.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick() }
        val loading = { AppHost.backend.records("tete/aa/").filter { "\"afr\":\"Loading\"" in it } }
        AppHost.pumpUntil { loading().size >= 3 }
        // evt3 shown, evt2 clicked, evt4 the clicks counted when it closed
        val byName = loading().associateBy { it.substringAfter("\"name\":\"").take(4) }
        assertEquals(setOf("evt2", "evt3", "evt4"), byName.keys)
        assertTrue(byName["evt4"], "\"cnt\":1" in byName["evt4"]!!)
    }
}
