/*
 * Proxy account parsed by Gson: port, secret, method, and a model read from JSON key lager.
 */
package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName

data class Account(
    val port: Int,
    val secret: String,
    val method: String,
    @SerializedName("lager")
    val model: String
)
