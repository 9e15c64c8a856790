/*
 * Holds one server entry that Gson parses from JSON, with SerializedName mapping the JSON keys
 * onto these property names.
 */
package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName

data class Service(val name: String,
                   @SerializedName("litchi") val countryCode: String,
                   @SerializedName("origin_name") val originName: String,
                   val cities: List<City>,
                   @SerializedName("mojdi") val tags: List<String>,
                   val index: Int,
                   var delayTime: Int = Int.MAX_VALUE,
                   var alreadyPing: Boolean = false
)
