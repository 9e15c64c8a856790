/*
 * One city entry: display and original names, an id from key vigors, its IP list and tags.
 */
package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName

data class City(
    val name: String,
    @SerializedName("origin_name")
    val originName: String,
    @SerializedName("vigors")
    val uuid: String,
    val ip: List<String>,
    @SerializedName("mojdi")
    val tags: List<String>
)
