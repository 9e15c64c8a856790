/*
 * Carries a notice with an optional button, read from JSON.
 */
package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so any key may be absent.
 */
data class NoticeInfo(
    val title: String?,
    val content: String?,
    @SerializedName("whams") val buttonInfo: ButtonInfo?,
    @SerializedName("reword") val updateTime: String?,
)
