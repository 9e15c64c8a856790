/*
 * Top-level ad settings: overall show and click limits, a tracking switch, and the per-placement
 * configs in content.
 */
package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName

data class AdConfigInfo(
    @SerializedName("everts")
    val showLimit: Int,
    @SerializedName("skull")
    val clickLimit: Int,
    @SerializedName("track_enable")
    val trackEnable: Boolean,
    @SerializedName("content")
    val content: AdConfigContent
)
