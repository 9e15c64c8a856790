package ads.util

import app.ads.api.AdSender
import app.config.remote.AppConfigRepository
import kotlinx.coroutines.delay
import java.util.UUID

suspend fun reportTracking(
    event: Int,
    hostName: String?,
    durationMs: Long?
) {
    // Retry every six minutes until the report has been sent
    while (true) {
        try {
            // The whole report is rebuilt on each attempt, so network type is re-read per retry.
            val payload = e.f.e.l_2()
            payload.i("code", event)
            hostName?.let { payload.l("host", it) }
            val tpValue = if (AppConfigRepository.service == null) "sys" else "detail"
            payload.l("tp", tpValue)
            durationMs?.let { payload.i("use", it) }
            payload.l("network", DeviceInfo.networkType2)

            val parentPayload = e.f.e.l_2()
            // A new logId is generated for every attempt.
            parentPayload.l("logId", UUID.randomUUID().toString())
            parentPayload.l("lifeId", DeviceInfo.androidId)
            parentPayload.l("pkg", DeviceInfo.appPackage)
            parentPayload.l("releaseVer", "1.2.5")
            parentPayload.l("tracks2", "et2")
            parentPayload.a.put("trackDetail", payload)

            val rootArray = e.f.e.f()
            rootArray.e_4.add(parentPayload)

            AdSender.postJson("ana/prov2/", rootArray)
            // Only a postJson call that returns without throwing ends the loop; there is no retry
            // limit.
            break
        } catch (e: Exception) {
            e.printStackTrace()
            // Six minutes is 360 000 ms; cancelling the coroutine during this delay ends the
            // retries.
            delay(6 * 60 * 1000L)
        }
    }
}
