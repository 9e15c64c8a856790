/*
 * Describes how a shown ad may be skipped or closed and which of its parts appear, with Gson
 * reading each value from a renamed JSON key.
 */
package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a val, so a parsed instance is read-only, and the five flags ending in Enable
 * each toggle one element.
 */
data class ControlConfig(
    @SerializedName("mach") val skipTime: Int, // 跳过显示时间
    @SerializedName("madams") val closeSize: Int,
    @SerializedName("runt") val style2: Int,
    @SerializedName("pekoe") val skipRange: Int, // 跳过范围
    @SerializedName("belie") val iconEnable: Boolean,
    @SerializedName("roughs") val titleEnable: Boolean,
    @SerializedName("krait") val desEnable: Boolean,
    @SerializedName("shanny") val imageEnable: Boolean,
    @SerializedName("sot") val ctaEnable: Boolean,
    @SerializedName("slow") val skipAd: Boolean, // 是否允许跳过广告
    @SerializedName("auto_skip") val autoSkip: Boolean


)
