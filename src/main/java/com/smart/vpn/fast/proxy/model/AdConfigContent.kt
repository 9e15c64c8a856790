/*
 * Groups one AdConfig per ad placement, each under its JSON key; the result and downloader
 * placements are nullable, so the JSON may leave them out.
 */
package com.smart.vpn.fast.proxy.model

import com.google.gson.annotations.SerializedName

data class AdConfigContent(
    @SerializedName("main_native") val mainNative: AdConfig,
    @SerializedName("connect_ad") val connectAd: AdConfig,
    @SerializedName("loading_ad") val loadingAd: AdConfig,
    @SerializedName("result_native_ad") val resultAd: AdConfig?,
    @SerializedName("downloader_native_ad") val downloaderNative: AdConfig?,
    @SerializedName("downloader_ad") val downloaderAd: AdConfig?
)
