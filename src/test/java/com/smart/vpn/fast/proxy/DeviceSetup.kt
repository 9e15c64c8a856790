/*
 * Prepares the Robolectric device through the TestEnvironmentLifecyclePlugin hook, before each
 * application is set up.
 */
package com.smart.vpn.fast.proxy

import android.provider.Settings
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Gives the Robolectric device what a real one has before the app starts: an Android id. A run
 * that starts no backend stand-in gets a closed loopback port, so the app never looks up its hosts.
 */
class DeviceSetup : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        Settings.System.putString(null, Settings.Secure.ANDROID_ID, "5f2d0c9a41b7e3d8")
        // A backend URL already given as a system property is kept; only an unset one is filled
        // in.
        if (System.getProperty("smartvpn.backend.url") == null) System.setProperty("smartvpn.backend.url", "http://127.0.0.1:9/")
    }
}
