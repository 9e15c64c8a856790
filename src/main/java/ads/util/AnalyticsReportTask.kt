package ads.util

import android.os.Build
import app.ads.api.AdSender
import e.f.e.f
import e.f.e.l_2
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

class AnalyticsReportTask {

    suspend fun run() {
        // The loop ends only once postJson returns without throwing. Each retry rebuilds the whole
        // report, so logId and ts are new every time.
        while (true) {
            try {
                val root = l_2().apply {
                    l("logId", UUID.randomUUID().toString())
                    l("pkg", DeviceInfo.getAppPackage())
                    l("releaseVer", "1.2.5")
                    l("os", "android")
                    DeviceInfo.getOsVersion()
                    l("osRelease", Build.VERSION.RELEASE)
                    l("lifeId", DeviceInfo.getAndroidId())
                    val natrId = DeviceInfo.fetchNatrId()
                    // NatrId is left out entirely when empty, not sent blank.
                    if (natrId.isNotEmpty()) {
                        l("NatrId", natrId)
                    }
                    i("lat", if (DeviceInfo.fetchLat()) 1 else 0)
                    l("model", Build.MODEL)
                    l("locale", Locale.getDefault().toString())
                    l("build", "Build/${Build.ID}")

                    val tracks = f().apply {
                        h(l_2().apply {
                            l("tp", "st1")
                            // idx is a value from 0 to 99.
                            i("idx", Random(Random.nextInt()).nextInt(0, 100))
                        })
                    }
                    a.put("tracks", tracks)
                    i("ts", System.currentTimeMillis())
                }
                // root is sent wrapped inside a new f, not on its own.
                AdSender.postJson(
                        "ana/prove/",
                        f().apply { h(root) })
                break
            } catch (exception: Exception) {
                exception.printStackTrace()
                // wait six minutes before building and sending the report again
                e.f.b.d.a.y(6 * 60 * 1000L)
            }
        }
    }
}
