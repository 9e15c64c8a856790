/*
 * Builds one JSON report of app and device fields and posts it through AdSender to "ana/prove/",
 * retrying until a post returns without throwing. Each attempt rebuilds the object, so logId, ts
 * and the track index are new every time.
 */
package ads.util

import android.os.Build
import app.ads.api.AdSender
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.delay
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

class AnalyticsReportTask {

    suspend fun run() {
        // The loop ends only through the break after postJson returns; any exception while
        // building or sending leads to the delay and another attempt, with no limit on attempts.
        while (true) {
            try {
                val root = JsonObject().apply {
                    addProperty("logId", UUID.randomUUID().toString())
                    addProperty("pkg", DeviceInfo.getAppPackage())
                    addProperty("releaseVer", "1.2.5")
                    addProperty("os", "android")
                    DeviceInfo.getOsVersion()
                    addProperty("osRelease", Build.VERSION.RELEASE)
                    addProperty("lifeId", DeviceInfo.getAndroidId())
                    val natrId = DeviceInfo.fetchAdvertisingId()
                    // NatrId is left out entirely, not sent empty, when the fetched value is an
                    // empty string.
                    if (natrId.isNotEmpty()) {
                        addProperty("NatrId", natrId)
                    }
                    addProperty("lat", if (DeviceInfo.fetchAdTrackingLimited()) 1 else 0)
                    addProperty("model", Build.MODEL)
                    addProperty("locale", Locale.getDefault().toString())
                    addProperty("build", "Build/${Build.ID}")

                    val tracks = JsonArray().apply {
                        add(JsonObject().apply {
                            addProperty("tp", "st1")
                            // A new generator seeded from the default one gives an index from 0 to
                            // 99, since the upper bound 100 is exclusive.
                            addProperty("idx", Random(Random.nextInt()).nextInt(0, 100))
                        })
                    }
                    add("tracks", tracks)
                    addProperty("ts", System.currentTimeMillis())
                }
                // root is sent wrapped inside a new JsonArray, not on its own.
                AdSender.postJson(
                        "ana/prove/",
                        JsonArray().apply { add(root) })
                break
            } catch (exception: Exception) {
                exception.printStackTrace()
                // wait six minutes before building and sending the report again
                delay(6 * 60 * 1000L)
            }
        }
    }
}
