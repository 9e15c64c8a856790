/*
 * Describes one server's address and location together with its list of accounts, parsed from JSON
 * by Gson.
 */
package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName

/**
 * Every property except ip comes from a renamed JSON key.
 */
data class ServerIpInfo(
    val ip: String,
    @SerializedName("header") val domain: String,
    @SerializedName("wrest") val cityName: String,
    @SerializedName("gjopa") val countryName: String,
    @SerializedName("dolmas") val countryCode: String,
    @SerializedName("rudd") val accounts: List<Account>
)
