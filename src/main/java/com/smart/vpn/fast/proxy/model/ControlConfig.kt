package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName as b

/**
 * All eleven fields must be supplied; none has a default and none can change after construction.
 */
data class ControlConfig(
    @b("mach") val skipTime: Int, // 跳过显示时间
    @b("madams") val closeSize: Int,
    @b("runt") val style2: Int,
    @b("pekoe") val skipRange: Int, // 跳过范围
    @b("belie") val iconEnable: Boolean,
    @b("roughs") val titleEnable: Boolean,
    @b("krait") val desEnable: Boolean,
    @b("shanny") val imageEnable: Boolean,
    @b("sot") val ctaEnable: Boolean,
    @b("slow") val skipAd: Boolean, // 是否允许跳过广告
    @b("auto_skip") val autoSkip: Boolean


)
