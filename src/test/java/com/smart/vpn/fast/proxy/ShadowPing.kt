/*
 * Robolectric runs pingIp here in place of the one in AdUtils for tests that name this shadow in
 * @Config; those tests fill the shared delays map first.
 */
package com.smart.vpn.fast.proxy

import ads.util.DisplayState
import app.util.AdUtils
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Pings answered from [delays] instead of the network: a listed address answers after its delay, any other never. */
@Implements(AdUtils::class)
class ShadowPing {
    companion object { val delays = mutableMapOf<String, Int>() }

    @Implementation
    fun pingIp(ip: String) = DisplayState().apply { delays[ip]?.let { enabled = true; value = it } }
}
