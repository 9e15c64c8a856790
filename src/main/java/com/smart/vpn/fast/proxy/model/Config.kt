/*
 * Holds one configuration entry that Gson maps from JSON keys which differ from the Kotlin
 * property names, and nests a ControlConfig for display rules.
 */
package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName

/**
 * Only priority, expire and timeout are var and carry defaults, which apply when the class is
 * built from Kotlin code.
 */
data class Config(
    @SerializedName("slap") val enable: Boolean,
    @SerializedName("priority") var priority: Int = DEFAULT_PRIORITY,
    @SerializedName("leeway") val source: String,
    @SerializedName("ligan") val adType: String,
    @SerializedName("decant") val aId: String,
    @SerializedName("hoggs") var expire: Int = DEFAULT_EXPIRE,
    @SerializedName("llb") var timeout: Int = DEFAULT_TIMEOUT,
    @SerializedName("ad_control") val controlConfig: ControlConfig,
)
