package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName as b

/**
 * Only priority, expire and timeout have defaults (1, 3000, 10) and can be reassigned.
 */
data class Config(
    @b("slap") val enable: Boolean,
    @b("priority") var priority: Int = 1,
    @b("leeway") val source: String,
    @b("ligan") val adType: String,
    @b("decant") val aId: String,
    @b("hoggs") var expire: Int = 3000,
    @b("llb") var timeout: Int = 10,
    @b("ad_control") val controlConfig: ControlConfig,
)
