/*
 * Show and click limits for one ad placement, plus an optional list of ad sources.
 */
package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName

const val DEFAULT_TIMEOUT = 10
const val DEFAULT_EXPIRE = 3000
const val DEFAULT_PRIORITY = 1

/**
 * adSource is a nullable var, so it may be absent from the JSON or replaced after parsing.
 */
data class AdConfig(
    @SerializedName("dowdy")
    val showLimit: Int,
    @SerializedName("glass")
    val clickLimit: Int,
    @SerializedName("cukes")
    var adSource: List<Config>?
)
