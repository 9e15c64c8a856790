package com.smart.vpn.fast.proxy

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    @Test
    fun launchReachesHomeWithConnectButtonAndLocation() {
        val home = AppHost.launch()
        val connect = home.findViewById<TextView>(R.id.tv_main_connect)
        assertEquals(View.VISIBLE, connect.visibility)
        assertEquals(home.getString(R.string.main_connect), connect.text.toString())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_main_smart_location).visibility)
        assertEquals(home.getString(R.string.smart_location), home.findViewById<TextView>(R.id.tv_main_location_name).text.toString())
    }
}
