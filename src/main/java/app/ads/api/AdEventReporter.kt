/*
 * Builds one JSON report per ad event and posts it through the ApiService made from wifiRetrofit
 * on an IO coroutine, so reportEvent returns before anything is sent and gives the caller no
 * result. The report has package, device and event sections, and the event section holds a single
 * detail entry. The nested enum supplies the code sent as the event name, and only TOTAL_CLICK
 * adds the click count.
 */
package app.ads.api

import android.os.Build
import ads.util.DeviceInfo
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.Locale

/**
 * 广告事件上报：点击/展示/累计点击等事件发送到广告上报系统。
 * 负责构建统一的 JSON 数据并调用上报接口。
 */
object AdEventReporter {

    /** wifiRetrofit 服务实例：广告事件统计 */
    private val service: ApiService =
        ApiClient.wifiRetrofit.create(ApiService::class.java)

    /**
     * 上报广告事件
     *
     * @param adType 广告类型（作为 afr 上报）
     * @param adId 广告位 ID
     * @param adEvent 事件类型（点击 / 展示 / 总点击）
     * @param count 点击次数（仅 TOTAL_CLICK 使用）
     */
    fun reportEvent(
        adType: String,
        adId: String,
        adEvent: AdEventType,
        count: Int
    ) {
        // Fire-and-forget: the launched job is not kept, so a caller cannot wait for or cancel the
        // report.
        GlobalScope.launch(Dispatchers.IO) {
            val root = JsonObject()

            // pk 包信息
            val pk = JsonObject()
            pk.addProperty("pkg", DeviceInfo.getAppPackage())
            pk.addProperty("pkgv", "1.2.5")
            root.add("pk", pk)

            // 设备信息 mobi
            val mobi = JsonObject()
            mobi.addProperty("os", "android")
            mobi.addProperty("ospk", DeviceInfo.getOsVersion())
            mobi.addProperty("did", DeviceInfo.getAndroidId())
            mobi.addProperty("drd", DeviceInfo.fetchAdvertisingId())
            // The limited-tracking flag is sent as a number: 1 when limited, otherwise 0.
            mobi.addProperty("lat", if (DeviceInfo.fetchAdTrackingLimited()) 1 else 0)
            mobi.addProperty("model", Build.MODEL)
            mobi.addProperty("locale", Locale.getDefault().language)
            mobi.addProperty("build", "Build/${Build.ID}")
            root.add("mobi", mobi)

            // 事件信息
            val evt = JsonObject()
            evt.addProperty("name", adEvent.eventCode)

            // detail 数组（此处只有一个对象）
            val detail = JsonArray()
            val detailObj = JsonObject()
            detailObj.addProperty("aid", adId)
            detailObj.addProperty("afr", adType)
            // ts here and cliTs below each read the clock separately, so they can differ by a few
            // milliseconds.
            detailObj.addProperty("ts", System.currentTimeMillis())

            // TOTAL_CLICK 特有 cnt 字段
            if (adEvent == AdEventType.TOTAL_CLICK) {
                // For CLICK and SHOW the count argument is ignored and no cnt field is written.
                detailObj.addProperty("cnt", count)
            }

            detail.add(detailObj)
            evt.add("detail", detail)
            root.add("evt", evt)

            // cliTs 上报时间
            root.addProperty("cliTs", System.currentTimeMillis())

            // json 转字符串
            val jsonStr = root.toString()

            // 调用上报接口
            // A failed post (e.g. offline) is printed: thrown here, nothing would catch it.
            try {
                // The body gets no content type, since toRequestBody() is called without a media
                // type.
                service.postBody(
                    "tete/aa/",
                    jsonStr.toRequestBody()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * eventCode is what goes into evt.name, e.g. TOTAL_CLICK is sent as "evt4".
     */
    enum class AdEventType(val eventCode: String) {
        CLICK("evt2"),
        SHOW("evt3"),
        TOTAL_CLICK("evt4")
    }
}
