package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName as b

data class ServerIpInfo(
    val ip: String,
    @b("header") val domain: String,
    @b("wrest") val cityName: String,
    @b("gjopa") val countryName: String,
    @b("dolmas") val countryCode: String,
    @b("rudd") val accounts: List<Account>
)
