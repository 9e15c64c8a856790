package com.smart.vpn.fast.proxy.model

import e.f.e.t.b

/**
 * All four fields are nullable, so readers must handle each one being absent.
 */
data class NoticeInfo(
    val title: String?,
    val content: String?,
    @b("whams") val buttonInfo: ButtonInfo?,
    @b("reword") val updateTime: String?,
)
