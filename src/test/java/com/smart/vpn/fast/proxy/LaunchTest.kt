/*
 * Launches the app through to the home screen and checks what startup prepared and what home
 * shows. It also checks that a splash recreated part way through proceeds only once.
 */
package com.smart.vpn.fast.proxy

import android.view.View
import android.widget.TextView
import app.vpn.core.Core
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    @Test
    fun launchReachesHomeWithConnectButtonAndLocation() {
        val home = AppHost.launch()
        // App.onCreate copied the bundled rule files and made the VPN notification channel.
        assertTrue(File(Core.deviceStorage.noBackupFilesDir, "bypass-lan.acl").exists())
        assertNotNull(Core.notification.getNotificationChannel("service-vpn"))
        // A fresh launch shows the connect label and the smart location entry.
        val connect = home.findViewById<TextView>(R.id.tv_main_connect)
        assertEquals(View.VISIBLE, connect.visibility)
        assertEquals(home.getString(R.string.main_connect), connect.text.toString())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_main_smart_location).visibility)
        assertEquals(home.getString(R.string.smart_location), home.findViewById<TextView>(R.id.tv_main_location_name).text.toString())
    }

    @Test
    fun aSplashRecreatedBeforeItsAdProceedsOnlyOnce() {
        // Frames follow the clock, so the splash's 15 s progress takes its time.
        ShadowChoreographer.setPaused(true)
        // launch(rotate = true) recreates the splash while it is still loading; the destroyed
        // instance must not go on to open another screen.
        AppHost.launch(rotate = true)
        // The first splash's 15 s progress would have ended here and proceeded again.
        AppHost.pump(20_000)
        // Null means no activity was started after launch returned.
        assertNull(shadowOf(AppHost.app).nextStartedActivity)
    }
}
