/*
 * Exercises DownloadVideoActivity. It detects the platform from the typed URL, loads each site of
 * that platform's list in a WebView, and polls the site's link script until a URL comes back. The
 * tests play the WebView by hand: answer() finishes a page and feeds the poll's result, and
 * confirm() closes any interstitial and taps the success dialog through to DownloadManager. Time
 * passes only by pumping the main looper, so the pumps in each test add up to the per-site time
 * limit.
 */
package com.smart.vpn.fast.proxy

import android.app.DownloadManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import app.config.remote.sites.VideoSites
import com.google.android.gms.ads.AdActivity
import com.smart.vpn.fast.proxy.ui.DownloadVideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloaderTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    /**
     * Opens the screen on its own, without launching home first.
     */
    private fun screen(): DownloadVideoActivity =
        Robolectric.buildActivity(DownloadVideoActivity::class.java, Intent(AppHost.app, DownloadVideoActivity::class.java)).setup().get()

    private fun type(dl: DownloadVideoActivity, url: String) = dl.findViewById<EditText>(R.id.et_download_url).setText(url)

    private fun start(dl: DownloadVideoActivity, url: String) {
        type(dl, url)
        dl.downloadBtn.performClick()
        // 100 ms lets the first site start loading before the test plays it.
        AppHost.pump(100)
    }

    /** Plays the page: finishes loading the current site, then answers the next link-script poll. */
    private fun answer(dl: DownloadVideoActivity, value: String) {
        val web = shadowOf(dl.webView)
        web.webViewClient.onPageFinished(dl.webView, web.lastLoadedUrl)
        // Finishing the page injects a script carrying the typed URL as a quoted JavaScript
        // string.
        assertTrue(web.lastEvaluatedJavascript.contains("='${dl.videoUrl}'"))
        // After 250 ms the poll has run, so the last evaluated script is the site's
        // downloadLinkScript, and its callback is the one to answer.
        AppHost.pump(250)
        assertEquals(dl.parseResult!!.downloadLinkScript, web.lastEvaluatedJavascript)
        // The value is the JSON the WebView hands back: a quoted string for a link, "null" for
        // none.
        web.lastEvaluatedJavascriptCallback.onReceiveValue(value)
        AppHost.pump(300)
    }

    /** Closes the interstitial if one shows, then taps the success dialog's download button; gives the enqueued URL. */
    private fun confirm(dl: DownloadVideoActivity, interstitial: Boolean = false): String {
        val ad = shadowOf(AppHost.app).nextStartedActivity
        if (interstitial) assertEquals(AdActivity::class.java.name, ad?.component?.className)
        if (ad != null) Robolectric.buildActivity(AdActivity::class.java, ad).setup().get().onBackPressed()
        AppHost.pump(300)
        // The cast throws if parsing never put a dialog under that tag.
        val dialog = dl.supportFragmentManager.findFragmentByTag("ParseSuccess") as DialogFragment
        if (interstitial) assertEquals(1, dialog.dialog!!.findViewById<ViewGroup>(R.id.container).childCount) // its native ad
        dialog.dialog!!.findViewById<View>(R.id.download).performClick()
        assertEquals("Start download...", ShadowToast.getTextOfLatestToast())
        val dm = shadowOf(AppHost.app.getSystemService(DownloadManager::class.java))
        // The newest request is read at index requestCount - 1; its URI is the link the dialog
        // enqueued.
        return shadowOf(dm.getRequest(dm.requestCount - 1L)).uri.toString()
    }

    @Test
    fun parseFromHomeDownloadsTheLinkAndBackShowsTheAdThenCloses() {
        AppHost.launch().findViewById<View>(R.id.cl_main_downloader).performClick()
        val dl = AppHost.await(DownloadVideoActivity::class.java)
        start(dl, "https://vm.tiktok.com/ZMabc/")
        assertEquals(View.VISIBLE, dl.findViewById<View>(R.id.ll_loading).visibility)
        // A vm.tiktok.com link selects the tiktok list, and its first site loads first.
        assertEquals("https://snaptik.app/", shadowOf(dl.webView).lastLoadedUrl)
        answer(dl, "\"/dl.php?token=a1\"")
        assertSame(VideoSites.tiktokSites[0], dl.parseResult)
        // Once a link is found, the WebView is moved off the site.
        assertEquals("https://www.google.com/", shadowOf(dl.webView).lastLoadedUrl)
        // The relative "/dl.php?token=a1" is resolved against the site's host. This first download
        // shows an interstitial before the dialog.
        assertEquals("https://snaptik.app/dl.php?token=a1", confirm(dl, interstitial = true))
        assertEquals(View.GONE, dl.findViewById<View>(R.id.ll_loading).visibility)
        assertEquals(View.VISIBLE, dl.adContainer.visibility)
        assertTrue(dl.downloadBtn.isEnabled)

        // Leaving the screen shows an interstitial first, and the screen finishes only after that
        // ad is closed.
        dl.findViewById<View>(R.id.iv_title_bar_left_icon).performClick()
        val ad = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(AdActivity::class.java.name, ad.component?.className)
        assertTrue(!dl.isFinishing)
        Robolectric.buildActivity(AdActivity::class.java, ad).setup().get().onBackPressed()
        AppHost.pump(300)
        assertTrue(dl.isFinishing)
    }

    @Test
    fun firstSiteWithAUrlWinsAndNoUrlFromAnySiteFails() {
        val dl = screen()
        start(dl, "https://www.instagram.com/p/xyz/")
        // "null" means no link yet, so the same site keeps being polled.
        answer(dl, "null")
        // Counting the 650 ms already pumped, the polled site is still loaded at 14,650 ms and
        // replaced by 15,650 ms, so each site gets about 15 s.
        AppHost.pump(14_000)
        assertEquals("https://downloadgram.com/", shadowOf(dl.webView).lastLoadedUrl)
        AppHost.pump(1_000)
        assertEquals("https://igram.io/", shadowOf(dl.webView).lastLoadedUrl)
        answer(dl, "\"https://cdn.igram.io/v/123.mp4\"")
        assertEquals("https://cdn.igram.io/v/123.mp4", confirm(dl))

        start(dl, "https://twitter.com/u/status/1")
        // The button stays disabled while sites are being tried.
        assertTrue(!dl.downloadBtn.isEnabled)
        // With no answers at all, another site is loaded by 15,200 ms. By 30,200 ms the list is
        // used up, which re-enables the button and leaves parsedUrl null.
        AppHost.pump(15_100)
        assertEquals("https://www.savetweetvid.com/", shadowOf(dl.webView).lastLoadedUrl)
        AppHost.pump(15_000)
        assertEquals(dl.getString(R.string.url_parse_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(dl.downloadBtn.isEnabled)
        assertNull(dl.parsedUrl)
    }

    @Test
    fun platformDetectionFirstMatchWinsAndUnknownKeepsTheButtonOff() {
        val dl = screen()
        dl.downloadBtn.performClick()
        // An empty field gives a prompt instead of starting a parse.
        assertEquals("Please input facebook/twitter/tiktok/instagram URL", ShadowToast.getTextOfLatestToast())
        val marks = mapOf("facebook" to dl.facebookSelectedIcon, "twitter" to dl.twitterSelectedIcon,
            "tiktok" to dl.tiktokSelectedIcon, "instagram" to dl.instagramSelectedIcon)
        val sites = mapOf("facebook" to VideoSites.facebookSites, "twitter" to VideoSites.twitterSites,
            "tiktok" to VideoSites.tiktokSites, "instagram" to VideoSites.instagramSites)
        // Each of the first four URLs also names a second platform later in its text, and the
        // expected platform is the one whose host comes first. The last URL is expected to match
        // none.
        for ((url, platform) in listOf("https://www.tiktok.com/@a?ref=instagram" to "tiktok",
                "https://fb.watch/instagram/" to "facebook", "https://instagram.com/twitter" to "instagram",
                "https://twitter.com/a/status/2" to "twitter", "https://www.facebook.com/watch/?v=1" to null)) {
            type(dl, url)
            assertEquals(url, platform, dl.platform)
            for ((name, mark) in marks) assertEquals(url, if (name == platform) View.VISIBLE else View.GONE, mark.visibility)
            // mediaList must be the very list held in VideoSites, and null when nothing matched.
            assertSame(url, sites[platform], dl.mediaList)
            assertEquals(url, platform != null, dl.downloadBtn.isEnabled)
        }
    }

    @Test
    fun parseUrlKeepsAbsoluteLinksAndSnaptikAlsoItsRelativeOnes() {
        // This parser strips the quotes from an absolute URL and returns null for "null" and for
        // relative paths.
        val default = VideoSites.tiktokSites[1].parseUrl
        assertEquals("https://x.io/v.mp4", default("\"https://x.io/v.mp4\""))
        assertNull(default("null"))
        assertNull(default("\"/dl.php?t=1\""))
        // The first tiktok site's parser also resolves "/dl.php" paths against its own host; any
        // other relative path still gives null.
        val snaptik = VideoSites.tiktokSites[0].parseUrl
        assertEquals("https://snaptik.app/dl.php?t=1", snaptik("\"/dl.php?t=1\""))
        assertEquals("https://cdn.x.io/v.mp4", snaptik("\"https://cdn.x.io/v.mp4\""))
        assertNull(snaptik("null"))
        assertNull(snaptik("\"/other\""))
    }
}
