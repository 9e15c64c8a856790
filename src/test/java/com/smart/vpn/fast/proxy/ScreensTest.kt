/*
 * Covers the smaller screens reached from home: feedback, the settings drawer, privacy and terms,
 * rate us, the upgrade and notice dialogs, and the connect result screen, plus VersionInfo's
 * rules. All tests share one backend. They find dialogs by fragment tag, opened links through the
 * next started activity, and messages through toasts.
 */
package com.smart.vpn.fast.proxy

import ads.manager.AdManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.view.View
import android.widget.*
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.config.remote.AppConfigRepository
import app.config.remote.dialog.*
import com.smart.vpn.fast.proxy.model.*
import com.smart.vpn.fast.proxy.ui.*
import com.smart.vpn.fast.proxy.widget.SettingItemView
import kotlinx.coroutines.Job
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** z_ stops the backend, so it runs last. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ScreensTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Gives the data URI of the next activity the app started, or null when none was started,
     * which the tests read as nothing opened.
     */
    private fun opened() = shadowOf(AppHost.app).nextStartedActivity?.data?.toString()
    /**
     * Both dialog lookups return null when no dialog with that tag is attached.
     */
    private fun MainActivity.notice() = supportFragmentManager.findFragmentByTag("NoticeDialog") as NoticeDialog?
    private fun MainActivity.upgrade() = supportFragmentManager.findFragmentByTag("UpgradeDialog") as UpgradeDialog?
    private fun UpgradeDialog.view(id: Int) = requireDialog().findViewById<View>(id)
    private fun UpgradeDialog.content() = (view(R.id.tv_upgrade_dialog_content) as TextView).text.toString()
    /**
     * Fills both fields and taps send without waiting; send wraps it to return the toast that
     * results.
     */
    private fun FeedbackActivity.submit(content: String, email: String) {
        findViewById<EditText>(R.id.et_feedback_content).setText(content)
        findViewById<EditText>(R.id.et_feedback_email).setText(email)
        click(R.id.tv_feedback_send)
    }
    private fun FeedbackActivity.send(content: String, email: String) = AppHost.toastOf { submit(content, email) }

    /** Robolectric draws no frames, so the drawer's slide is stepped as drawing would. */
    private fun slide(drawer: DrawerLayout) = repeat(20) { drawer.computeScroll(); AppHost.pump(50) }

    @Test
    fun feedbackSendPostsFormWithDeviceDetailsAndCloses() {
        AppHost.launch().click(R.id.iv_main_feedback)
        val screen = AppHost.await(FeedbackActivity::class.java)
        assertEquals("Send succeed", screen.send("Slow at night", "me@mail.example.com"))
        assertTrue(screen.isFinishing)
        // The form goes to smart/v1/feedback/, with the email under fbe and with the content and a
        // deviceId field.
        val body = AppHost.backend.records("smart/v1/feedback/").single()
        assertTrue(body, listOf("\"fbe\":\"me@mail.example.com\"", "Slow at night", "deviceId").all { it in body })
    }

    @Test
    fun feedbackSentThenRotatedClosesTheNewScreenAndItsDialog() {
        AppHost.launch().click(R.id.iv_main_feedback)
        // The screen is built by hand so the controller can recreate it right after the send
        // starts.
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(AppHost.app).nextStartedActivity).setup()
        controller.get().submit("Slow at night", "me@mail.example.com")
        val screen = controller.recreate().get()
        // The recreated screen must still learn that the send finished: it finishes and removes
        // its LoadingDialog.
        AppHost.pumpUntil { screen.isFinishing }
        AppHost.pump(200)
        assertNull(screen.supportFragmentManager.findFragmentByTag("LoadingDialog"))
    }

    @Test
    fun drawerOpensAndTermsItemOpensTermsPage() {
        val home = AppHost.launch()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_main)
        home.click(R.id.iv_main_setting)
        slide(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        val terms = home.getString(R.string.terms_of_service)
        assertEquals(terms, home.findViewById<SettingItemView>(R.id.setting_term).textView.text)
        home.click(R.id.setting_term)
        val page = AppHost.await(PrivacyAndTermsActivity::class.java)
        assertEquals(terms, page.text(R.id.tv_title_bar_title))
        assertTrue(page.text(R.id.tv_privacy_and_terms_content).startsWith("Welcome to Smart VPN."))
        page.click(R.id.iv_title_bar_left_icon)
        assertTrue(page.isFinishing)
        drawer.closeDrawer(GravityCompat.START)
        slide(drawer)
        assertTrue(AppHost.analytics.contains("event back_useful {situation=setting}"))
    }

    @Test
    fun privacyAndTermsPageFollowsItsFlag() {
        val (privacy, terms) = listOf("Privacy", "Terms").map { AppHost.app.assets.open(it).reader().readText() }
        // isPrivacy true shows the Privacy asset and false the Terms asset, while a missing extra
        // falls back to privacy. The title appears twice, in the bar and above the content.
        for ((flag, want) in listOf(true to privacy, false to terms, null to privacy)) {
            val intent = Intent(AppHost.app, PrivacyAndTermsActivity::class.java)
            flag?.let { intent.putExtra("isPrivacy", it) }
            val page = Robolectric.buildActivity(PrivacyAndTermsActivity::class.java, intent).setup().get()
            val title = page.getString(if (want == privacy) R.string.privacy_policy else R.string.terms_of_service)
            assertEquals(listOf(title, title, want), listOf(R.id.tv_title_bar_title, R.id.tv_privacy_and_terms_title,
                R.id.tv_privacy_and_terms_content).map { page.text(it) })
        }
    }

    @Test
    fun rateUsOpensStoreAppElseWebPageElseNothing() {
        val home = AppHost.launch()
        // The same rating entry exists in home's drawer and on a result screen, so each round taps
        // both.
        ConnectResultActivity.launch(home, 4097, null, null)
        val result = AppHost.next(ConnectResultActivity::class.java)!!
        fun both() = listOf(home.click(R.id.setting_rate_us).let { opened() }, result.click(R.id.iv_connect_result_rate_bg).let { opened() })
        // With no app able to open either link, nothing starts.
        assertEquals(listOf(null, null), both())
        AppHost.installViewer("com.android.browser", "https")
        // A browser for https alone gets the web store page.
        assertEquals(List(2) { "https://play.google.com/store/apps/details?id=" + home.packageName }, both())
        AppHost.installViewer("com.android.vending", "market")
        // Once a market viewer is also present, the market link is preferred over the web page.
        assertEquals(List(2) { "market://details?id=" + home.packageName }, both())
    }

    @Test
    fun checkUpdateShowsOptionalUpgradeAndUpdateOpensStore() {
        val home = AppHost.launch()
        // After some pumping, the update entry brings up the optional upgrade with its close
        // button visible.
        home.click(R.id.setting_update)
        AppHost.pumpUntil { home.upgrade() != null }
        val dialog = home.upgrade()!!
        assertEquals("Faster connections and a refreshed server list.", dialog.content())
        assertEquals(View.VISIBLE, dialog.view(R.id.iv_dialog_upgrade_close).visibility)
        AppHost.installViewer("com.android.vending", "market")
        dialog.view(R.id.tv_dialog_upgrade_update).performClick()
        AppHost.pump(200)
        assertEquals("market://details?id=" + home.packageName, opened())
        assertTrue(AppHost.analytics.contains("event update_popup {result=update}"))
        // Tapping update logs result=update and dismisses the optional dialog.
        assertNull(home.upgrade())
    }

    @Test
    fun connectShowsForcedUpgradeThatStaysAndOptionalOnlyOnce() {
        val home = AppHost.launch()
        // A forced upgrade to 9.0, whose content comes from the Version entry matching latest.
        AppConfigRepository.versionInfo = VersionInfo(listOf(Version("9.0", "Required fix", null)), "force", false, "9.0")
        home.click(R.id.tv_main_connect)
        AppHost.pump(200)
        val forced = home.upgrade()!!
        // The forced dialog has no close button and stays open after update is tapped, so the test
        // dismisses it itself.
        assertEquals("Required fix" to View.GONE, forced.content() to forced.view(R.id.iv_dialog_upgrade_close).visibility)
        forced.view(R.id.tv_dialog_upgrade_update).performClick()
        AppHost.pump(200)
        assertTrue(forced.requireDialog().isShowing)
        forced.dismiss()
        AppConfigRepository.versionInfo = VersionInfo(null, "optional", false, "9.0")
        // The optional upgrade appears only on the first connect tap. Closing it logs
        // result=close, and connect goes on to the permission step.
        for (shown in listOf(true, false)) {
            home.click(R.id.tv_main_connect)
            AppHost.pump(200)
            assertEquals(shown, home.upgrade() != null)
            home.upgrade()?.view(R.id.iv_dialog_upgrade_close)?.performClick()
            AppHost.pump(200)
        }
        assertTrue(AppHost.analytics.containsAll(listOf("event update_popup {result=close}", "event permission_arise {}")))
    }

    @Test
    fun versionInfoRules() {
        // Two entries share 1.3.0, so getUpdateContent's pick between them shows.
        val contents = listOf(Version("1.3.0", "first", null), Version("1.2.9", "older", null), Version("1.3.0", "second", null))
        fun info(update: String? = "optional", newest: Boolean = false, latest: String = "1.3.0", c: List<Version>? = contents) =
            VersionInfo(c, update, newest, latest)
        val updates = listOf("force", "optional", "ok", null)
        // forceUpdate holds only for "force".
        assertEquals(listOf(true, false, false, false), updates.map { info(it).forceUpdate() })
        // showUpgrade is true for force, optional and a null update type, and false for "ok" or
        // whenever newest is set.
        assertEquals(listOf(true, true, false, true, false), (updates.map { info(it) } + info(newest = true)).map { it.showUpgrade() })
        // The content comes from the later of the two 1.3.0 entries, "second". It is empty when
        // newest is set, when no entry matches latest, or when there is no list. It is null when
        // the matching entry has null content.
        assertEquals(listOf("second", "", "", "", null), listOf(info(), info(newest = true), info(latest = "2.0"), info(c = null),
            info(c = listOf(Version("1.3.0", null, null)))).map { it.getUpdateContent() })
    }

    @Test
    fun noticeFromBackendShowsOnHomeAndOpensItsLink() {
        val home = AppHost.launch()
        // The backend's notice is already showing once home is up.
        val dialog = home.notice()!!.requireDialog()
        assertEquals("All servers in this list are local test endpoints.", dialog.findViewById<TextView>(R.id.tv_dialog_notice).text)
        assertEquals("Learn more", dialog.findViewById<TextView>(R.id.tv_dialog_notice_ok).text)
        AppHost.installViewer("com.android.browser", "https")
        dialog.findViewById<View>(R.id.tv_dialog_notice_ok).performClick()
        // The button's link opens in the browser installed just before.
        assertEquals("https://example.com/help", opened())
    }

    @Test
    fun noticeWithoutButtonSaysOkAndNoContentShowsNothing() {
        AppHost.launch()
        // Both a null button and one with empty fields fall back to an OK button that only
        // dismisses.
        for (button in listOf(null, ButtonInfo("", ""))) {
            AppConfigRepository.noticeInfo = NoticeInfo(null, "Maintenance tonight", button, null)
            // Each round builds a new home screen, so the notice set just before is the one it
            // reads.
            val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val ok = home.notice()!!.requireDialog().findViewById<TextView>(R.id.tv_dialog_notice_ok)
            assertEquals("OK", ok.text)
            ok.performClick()
            AppHost.pump(200)
            // Null here means the dialog is gone and no activity was started.
            assertNull(home.notice() ?: opened())
        }
        AppConfigRepository.noticeInfo = NoticeInfo("Title only", null, ButtonInfo("https://example.com/x", "Go"), null)
        // Without content no notice shows, even with a title and a working button.
        assertNull(Robolectric.buildActivity(MainActivity::class.java).setup().get().notice())
    }

    @Test
    fun resultScreenShowsConnectedOrDisconnectedAndClosesBackToHome() {
        val home = AppHost.launch()
        // Each row holds a result code, the status text, colour and icon, and the fromSource value
        // home keeps after the screen closes.
        for ((code, text, colour, icon, source) in listOf(
            listOf(4097, R.string.connect_result_connected, Color.parseColor("#0066FF"), R.drawable.ic_connect_result_connected, "connected"),
            listOf(4098, R.string.connect_result_disconnect, home.getColor(R.color.primary_text_color), R.drawable.ic_connect_result_unconnect, "disconnect"))) {
            ConnectResultActivity.launch(home, code as Int, "United States", "127.0.0.2")
            val result = AppHost.await(ConnectResultActivity::class.java)
            AppHost.pump(1000)
            val status = result.findViewById<TextView>(R.id.tv_connect_result_status)
            assertEquals(home.getString(text as Int) to colour, status.text.toString() to status.currentTextColor)
            assertEquals(icon, shadowOf(result.findViewById<ImageView>(R.id.iv_connect_result_status).drawable).createdFromResId)
            assertEquals("United States(127.0.0.2)", result.text(R.id.tv_connect_result_address_info))
            // The ad view and its placeholder must differ in visibility.
            assertNotEquals(result.findViewById<View>(R.id.ad_view_connect_result).visibility,
                result.findViewById<View>(R.id.iv_connect_result_ad_placeholder).visibility)
            result.click(R.id.ll_downloader)
            // The downloader entry marks its launch with from=resultPage.
            assertEquals("resultPage", shadowOf(AppHost.app).nextStartedActivity.getStringExtra("from"))
            result.click(R.id.iv_connect_result_close)
            assertTrue(result.isFinishing && !home.isFinishing)
            assertEquals(source, MainActivity.fromSource)
        }
    }

    @Test
    fun resultScreenRecreatedWhileItsAdLoadsLeavesTheAdToTheNewScreen() {
        val home = AppHost.launch()
        val placement = AdManager.adDatas["ad_result_native"]!!
        // Waits until the result placement has listeners before replacing its scope.
        AppHost.pumpUntil { placement.listeners.isNotEmpty() }
        // The placement's load still runs (a job this test ends) while the screen is recreated.
        val loading = Job()
        placement.scope = loading
        ConnectResultActivity.launch(home, 4097, "Japan", "127.0.0.3")
        val controller = Robolectric.buildActivity(ConnectResultActivity::class.java, shadowOf(AppHost.app).nextStartedActivity).setup()
        val old = controller.get()
        // recreate destroys the old screen while the job is still active; completing it afterwards
        // lets the load finish.
        val result = controller.recreate().get()
        loading.complete()
        AppHost.pump(1000)
        // The destroyed screen's wait for the ad ended with it, so it binds none.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(old, result).map { it.findViewById<View>(R.id.ad_view_connect_result).visibility })
    }

    @Test
    fun z_feedbackRefusalsAndFailuresThenNoUpdatesToast() {
        val home = AppHost.launch()
        home.click(R.id.iv_main_feedback)
        val screen = AppHost.await(FeedbackActivity::class.java)
        val tips = screen.getString(R.string.feedback_tips)
        // An empty content or a blank email gives the tips message before any email check.
        assertEquals(listOf(tips, tips), listOf(screen.send("", "a@b.com"), screen.send("text", "  ")))
        val cm = shadowOf(screen.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        cm.setDefaultNetworkActive(false)
        // Offline, an accepted email gets the no-network answer instead of the email refusal.
        for (bad in listOf("plain", "a@b.c", "a b@c.com"))
            assertEquals(bad, "Please enter a valid email", screen.send("text", bad))
        for (good in listOf("a@b.co", "x.y-z_1@sub.mail.info", "a@b.toolong"))
            assertEquals(good, "Send failed, no available network", screen.send("text", good))
        cm.setDefaultNetworkActive(true)
        // With the backend stopped, the post itself fails; the screen stays open and keeps the
        // typed content.
        AppHost.backend.stop()
        assertEquals("Send failed, please check your network and try again", screen.send("text", "a@b.co"))
        assertEquals(false to "text", screen.isFinishing to screen.text(R.id.et_feedback_content))
        // Both an "ok" VersionInfo marked newest and no VersionInfo at all give the no-updates
        // toast and no dialog.
        for (info in listOf(VersionInfo(null, "ok", true, "1.2.5"), null)) {
            AppConfigRepository.versionInfo = info
            assertEquals(home.getString(R.string.no_updates), AppHost.toastOf { home.click(R.id.setting_update) })
            assertNull(home.upgrade())
        }
    }
}
