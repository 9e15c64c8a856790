/*
 * Pairs mode strings from key french with server IP entries from key cradle.
 */
package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName

data class AccountResult(
    @SerializedName("french")
    val useMode: List<String>,
    @SerializedName("cradle")
    val ipInfo: List<ServerIpInfo>
)
