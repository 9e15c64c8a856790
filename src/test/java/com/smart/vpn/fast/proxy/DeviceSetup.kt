package com.smart.vpn.fast.proxy

import android.provider.Settings
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/** Gives the Robolectric device what a real one has before the app starts: an Android id. */
class DeviceSetup : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        Settings.System.putString(null, Settings.Secure.ANDROID_ID, "5f2d0c9a41b7e3d8")
    }
}
