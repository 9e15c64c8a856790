/*
 * Builds a one-element JSON array that wraps the event details in an envelope with device and app
 * identifiers, then posts it. Any exception waits six minutes and rebuilds the whole payload for
 * another attempt.
 */
package ads.util

import app.ads.api.AdSender
import app.config.remote.AppConfigRepository
import com.google.gson.JsonArray
import com.google.gson.JsonObject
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
            val payload = JsonObject()
            payload.addProperty("code", event)
            // A null host or duration leaves that property out rather than writing null.
            hostName?.let { payload.addProperty("host", it) }
            // "sys" is sent while AppConfigRepository.service is null, "detail" otherwise.
            val tpValue = if (AppConfigRepository.service == null) "sys" else "detail"
            payload.addProperty("tp", tpValue)
            durationMs?.let { payload.addProperty("use", it) }
            payload.addProperty("network", DeviceInfo.networkType)

            val parentPayload = JsonObject()
            // Each attempt gets a new random logId, so retries of one event carry different IDs.
            parentPayload.addProperty("logId", UUID.randomUUID().toString())
            parentPayload.addProperty("lifeId", DeviceInfo.getAndroidId())
            parentPayload.addProperty("pkg", DeviceInfo.getAppPackage())
            parentPayload.addProperty("releaseVer", "1.2.5")
            parentPayload.addProperty("tracks2", "et2")
            parentPayload.add("trackDetail", payload)

            val rootArray = JsonArray()
            rootArray.add(parentPayload)

            AdSender.postJson("ana/prov2/", rootArray)
            break
        } catch (e: Exception) {
            e.printStackTrace()
            // The wait is 360000 ms; because delay can be cancelled, cancelling the coroutine here
            // ends the retry loop.
            delay(6 * 60 * 1000L)
        }
    }
}
