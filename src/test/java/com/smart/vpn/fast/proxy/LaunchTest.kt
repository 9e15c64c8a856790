package com.smart.vpn.fast.proxy

import android.view.View
import android.widget.TextView
import app.vpn.core.Core
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        val connect = home.findViewById<TextView>(R.id.tv_main_connect)
        assertEquals(View.VISIBLE, connect.visibility)
        assertEquals(home.getString(R.string.main_connect), connect.text.toString())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_main_smart_location).visibility)
        assertEquals(home.getString(R.string.smart_location), home.findViewById<TextView>(R.id.tv_main_location_name).text.toString())
    }
}
