/*
 * Holds geolocation details for one IP address, parsed by Gson.
 */
package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName

/**
 * Only countryCode is read from a renamed JSON key.
 */
data class IpInfo(
    val ip: String,
    val country: String,
    @SerializedName("litchi") val countryCode: String,
    val city: String,
    val latitude: Float,
    val longitude: Float,
    val region: String,
    val forbidden: Boolean // 是否禁用
)
