/*
 * Splits the servers into the full list and the free subset, read from key hedera.
 */
package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName

data class ServiceType(val all: List<Service>, @SerializedName("hedera") val free: List<Service>)
