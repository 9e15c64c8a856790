package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName as b

/**
 * All four fields are nullable, so readers must handle each one being absent.
 */
data class NoticeInfo(
    val title: String?,
    val content: String?,
    @b("whams") val buttonInfo: ButtonInfo?,
    @b("reword") val updateTime: String?,
)
