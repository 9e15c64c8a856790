/*
 * Sends one request to the sma_user path on the given host with app, device and timestamp
 * parameters; a failure is only printed and is not retried.
 */
package ads.util

import app.ads.api.AdSender
import java.util.HashMap

class UserReportTask(private val useFlag: Boolean, private val host: String) {

    suspend fun run() {
        try {
            val params = HashMap<String, String>().apply {
                put("pkg", DeviceInfo.getAppPackage())
                put("releaseVer", "1.2.5")
                put("lifeId", DeviceInfo.getAndroidId())
                put("proto", "A")
                put("ts", System.currentTimeMillis().toString())
                // The flag is inverted: a true useFlag sends "0" and false sends "1".
                put("use", if (useFlag) "0" else "1")
            }
            AdSender.secondaryService.value.getRaw(
                    "https://$host/sma_user/",
                    params)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }
}
