/*
 * Runs on a 400 by 780 dp configuration. It checks the home screen's density adaptation and
 * ConnectionStatusView's connecting animation. It also checks that a font scale change reaches
 * screens opened later.
 */
package com.smart.vpn.fast.proxy

import ads.util.ScreenAdapter
import android.view.View
import app.ui.progress.CircularProgressView
import com.airbnb.lottie.LottieAnimationView
import com.smart.vpn.fast.proxy.ui.FeedbackActivity
import com.smart.vpn.fast.proxy.widget.ConnectionStatusView
import com.smart.vpn.fast.proxy.widget.SettingItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h780dp")
class ScreenAdaptationTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    @Test
    fun homeIsAdaptedToScreenAndFontAndItsViewsShow() {
        val home = AppHost.launch()
        val metrics = home.resources.displayMetrics
        // The screen height is 760 units: density follows the height, dpi follows the density.
        assertEquals(metrics.heightPixels / 760f, metrics.density, 0.001f)
        // For example, a height of 1520 pixels gives a density of 2.0 and a densityDpi of 320; the
        // dpi is truncated, not rounded.
        assertEquals((metrics.density * 160).toInt(), metrics.densityDpi)

        val status = home.findViewById<ConnectionStatusView>(R.id.csv_main)
        assertEquals(2, status.childCount)
        // The status icon is drawn over its background.
        assertEquals(listOf(status.backgroundIv, status.imageView), (0..1).map { status.getChildAt(it) })
        // State 2 swaps both children: a Lottie animation at the back and the progress ring on
        // top.
        status.state = 2
        assertTrue(status.getChildAt(0) is LottieAnimationView)
        val ring = status.getChildAt(1) as CircularProgressView
        AppHost.pump(6000)
        // After 6 s, past the 5 s pass, the ring stands at 900 and animationFinished is set.
        assertEquals(900, ring.progress)
        assertTrue(status.animationFinished)
        // With frames following the clock, a connecting pass left within its 5 s no longer drives
        // the ring nor fires its end hook.
        ShadowChoreographer.setPaused(true)
        var ends = 0
        status.setOnFirstAnimationEndListener { ends++ }
        status.state = 1
        status.state = 2
        AppHost.pump(1000)
        // State 4 one second in leaves the pass early, and 6 s later neither the listener nor the
        // ring has moved.
        status.state = 4
        AppHost.pump(6000)
        assertEquals(0 to 0, ends to ring.progress)

        val term = home.findViewById<SettingItemView>(R.id.setting_term)
        assertEquals(home.getString(R.string.terms_of_service), term.textView.text.toString())

        // A larger system font reaches FontScaleListener, and a screen opened afterwards is adapted with it.
        val base = ScreenAdapter.initialScale
        // Raising the font scale and then delivering the configuration change by hand is what
        // updates targetScale.
        RuntimeEnvironment.setFontScale(1.5f)
        AppHost.app.onConfigurationChanged(AppHost.app.resources.configuration)
        assertTrue(ScreenAdapter.targetScale > base)
        home.findViewById<View>(R.id.iv_main_feedback).performClick()
        val later = AppHost.await(FeedbackActivity::class.java).resources.displayMetrics
        assertEquals(later.heightPixels / 760f, later.density, 0.001f)
        // scaledDensity is density times targetScale / initialScale: with density 2.0 and a target
        // 1.5 times the initial scale, it comes to 3.0.
        assertEquals(ScreenAdapter.targetScale / base * later.density, later.scaledDensity, 0.001f)
    }
}
