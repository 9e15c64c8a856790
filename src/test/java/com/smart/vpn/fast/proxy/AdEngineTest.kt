/*
 * Tests the ad engine against the local backend: showing ads on a cold launch, the priority
 * waterfall, expiry, show and click limits, and counting and reporting clicks. Before each test it
 * waits for the launch's config sync, so server config cannot overwrite the test's own config
 * later, and then zeroes the stored counters. Tests install their configs through
 * AdManager.applyAdConfig using JSON built by src and apply. They read results from AdManager's
 * placement map and from the requests the backend recorded.
 */
package com.smart.vpn.fast.proxy

import ads.manager.AdManager
import ads.manager.AdPresenter
import ads.util.PrefsStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.gson.Gson
import com.smart.vpn.fast.proxy.model.AdConfigInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdEngineTest {
    companion object {
        /**
         * Touching backend starts the server and points the app at it before the application sends
         * its first request.
         */
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }

        /** Sets every placement's persisted show and click counters. */
        fun counters(value: Int) = listOf("load", "connect", "home", "result", "downloader", "downloader_native").forEach {
            PrefsStore.putInt2("key_${it}_display_num", value)
            PrefsStore.putInt2("key_${it}_click_num", value)
        }
    }

    /** Waits until this run's config sync has applied the server's ad config, so it cannot replace a test's config later. */
    @Before fun synced() {
        AppHost.pumpUntil { ShadowLog.getLogsForTag("FirebaseAnalytics").any { "notice-config" in it.msg } }
        // Runs after the sync, so shows and clicks left by earlier tests cannot reach a limit.
        counters(0)
    }

    /**
     * The parameters fill the config's wire fields as they are named. The expiry test passes
     * expire 2 and then sleeps 2.1 s for the ad to go stale.
     */
    private fun src(priority: Int, id: String, type: String = "interstitial", timeout: Int = 10, expire: Int = 3000) =
        """{"slap":true,"priority":$priority,"leeway":"t","ligan":"$type","decant":"$id","hoggs":$expire,"llb":$timeout,"ad_control":{}}"""

    /** Applies a config: connect (3 shows, 2 clicks) and home native placements with the given sources, and the global limits. */
    private fun apply(connect: List<String>, native: List<String> = listOf(), shows: Int = 99, clicks: Int = 99) {
        fun placement(sources: List<String>) = """{"dowdy":3,"glass":2,"cukes":[${sources.joinToString(",")}]}"""
        // everts and skull carry the global show and click limits. The loading placement gets no
        // sources, so only connect and home native can load.
        AdManager.applyAdConfig(Gson().fromJson("""{"everts":$shows,"skull":$clicks,"content":{"loading_ad":${placement(listOf())},
            "connect_ad":${placement(connect)},"main_native":${placement(native)}}}""", AdConfigInfo::class.java))
    }

    /**
     * !! fails the test right at the access if the placement key is missing.
     */
    private val connect get() = AdManager.adDatas["ad_connect"]!!
    private val home get() = AdManager.adDatas["ad_home_native"]!!

    /**
     * Matches the event name and the ad id as quoted JSON pairs inside each body recorded under
     * tete/aa/.
     */
    private fun reports(event: String, aid: String) =
        AppHost.backend.records("tete/aa/").filter { "\"name\":\"$event\"" in it && "\"aid\":\"$aid\"" in it }

    @Test
    fun coldLaunchShowsLoadingInterstitialThenHomeNativeAd() {
        // launch() closes the loading interstitial by pressing back, which is what opens home.
        val main = AppHost.launch()
        // The server's highest-priority loading source was shown, and its close opened home
        AppHost.pumpUntil { reports("evt3", "ca-app-pub-0000000000000000/2000000001").isNotEmpty() }
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "event ad_interstitial_show {source=coldLaunch}" })
        // The home native ad is bound into MainActivity's own views. Its body is expected to end
        // with the served ad unit id.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ad_view_main).visibility)
        assertEquals("Test Ad", main.findViewById<TextView>(R.id.tv_main_ad_headline).text.toString())
        assertTrue(main.findViewById<TextView>(R.id.tv_main_ad_body).text.endsWith("/2000000005"))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.iv_main_ad_icon).visibility)
    }

    @Test
    fun waterfallTakesSourcesByPriorityAndHandsOverOnFailureOrTimeout() {
        // Listed out of order: a blank id fails, a zero timeout passes before the answer, then "mid" loads
        apply(listOf(src(1, "low"), src(4, ""), src(3, "slow", timeout = 0), src(2, "mid")))
        // !! fails the test if requestConnectAd declines to start, as it does at a limit.
        val job = AdManager.requestConnectAd()!!
        AppHost.pumpUntil { job.isCompleted }
        // The extra second gives any late answer time to arrive. single() then requires that only
        // one presenter was kept.
        AppHost.pump(1000)
        // Sources are tried by priority, 4, 3, 2, 1. The blank id and the zero timeout each hand
        // over, so "mid" at priority 2 wins.
        assertEquals("mid", (connect.listeners.single() as AdPresenter).title)
    }

    @Test
    fun expiredCachedAdIsSkippedAndReloaded() {
        apply(listOf(src(1, "short", expire = 2)))
        AdManager.requestConnectAd()
        AppHost.pumpUntil { connect.listeners.size == 1 }
        Thread.sleep(2100)
        // The stale ad is not shown. The wait below is satisfied once the placement holds one
        // loaded ad again.
        assertNull(AdManager.showConnectAd(1) {})
        AppHost.pumpUntil { connect.listeners.size == 1 }
        assertEquals("short", AdManager.showConnectAd(1) {}!!.title)
    }

    @Test
    fun noRequestStartsAtAGlobalOrPlacementLimit() {
        fun request(connectShows: Int, connectClicks: Int, homeShows: Int, homeClicks: Int): Boolean {
            // Each call applies the config again with global limits of 10 shows and 5 clicks, then
            // stores the counters to test against.
            apply(listOf(src(1, "limit")), shows = 10, clicks = 5)
            PrefsStore.putInt2("key_connect_display_num", connectShows)
            PrefsStore.putInt2("key_connect_click_num", connectClicks)
            PrefsStore.putInt2("key_home_display_num", homeShows)
            PrefsStore.putInt2("key_home_click_num", homeClicks)
            return AdManager.requestConnectAd() != null
        }
        // Connect at 3 shows or 2 clicks blocks the request, and so do global totals of 10 shows
        // or 5 clicks. In the accepted case the sums are 9 shows and 4 clicks, both under the
        // limits.
        assertEquals(false, request(3, 0, 0, 0))
        assertEquals(false, request(0, 2, 0, 0))
        assertEquals(false, request(0, 0, 10, 0))
        assertEquals(false, request(0, 0, 0, 5))
        assertEquals(true, request(2, 1, 7, 3))
        // The accepted request is waited out so its load does not run into the next test.
        AppHost.pumpUntil { connect.listeners.size == 1 }
    }

    @Test
    fun clickIsCountedAndReportedOnce() {
        // Separate ids let reports() match each placement's events by aid.
        apply(listOf(src(1, "click/i")), listOf(src(1, "click/n", "native")))
        AdManager.requestConnectAd()
        AdManager.requestAd(home)
        AppHost.pumpUntil { connect.listeners.size == 1 && home.listeners.size == 1 }

        var closed = false
        // !! fails if nothing is cached. The close callback sets closed, which is checked after
        // back closes the ad.
        AdManager.showConnectAd(1) { closed = true }!!.show()
        val ad = AppHost.next(AdActivity::class.java)!!
        val adView = ad.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        adView.performClick()
        adView.performClick()
        // Both clicks are counted locally.
        assertEquals(2, connect.clickCount)
        ad.onBackPressed()
        assertTrue(closed)

        val nativeView = UnifiedNativeAdView(AppHost.app)
        // A new UnifiedNativeAdView takes the cached native ad, so clicks on the view go through
        // the SDK's click handling.
        nativeView.setNativeAd(AdManager.showNativeAd(home, false)!!.nativeAd)
        nativeView.performClick()
        nativeView.performClick()
        assertEquals(2, home.clickCount)
        // The total adds both placements, 2 + 2 = 4.
        assertEquals(4, AdManager.totalClickCount)

        AppHost.pumpUntil { reports("evt4", "click/i").isNotEmpty() && reports("evt2", "click/n").isNotEmpty() }
        // The extra half second gives any duplicate reports time to arrive before they are
        // counted.
        AppHost.pump(500)
        // Despite two clicks, only one evt2 event per ad reaches the backend.
        assertEquals(1, reports("evt2", "click/i").size)
        assertEquals(1, reports("evt2", "click/n").size)
        // The single evt4 carries the click count of 2.
        assertTrue(reports("evt4", "click/i").single().contains("\"cnt\":2"))
    }
}
