/*
 * Sends requests to the mainRetrofit ApiService and turns each JSON reply carrying code, msg and
 * result into an ApiResponse whose result is parsed by Gson into the caller's class. postForResult
 * (JSON body) and accessAdmin (GET with a query map) catch any failure and return code -1. Both
 * log visit_house_true/false for the listed paths and accessAdmin_success/failed for every path.
 * postFormForResult logs nothing and lets exceptions reach the caller. parseResponse serves the
 * GET and form calls, and postForResult repeats the same parsing inline.
 */
package app.ads.api

import app.analytics.AnalyticsHelper
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object AdNetClient {
    // ✅ 无参方式：内部用默认实例
    private val service: ApiService by lazy {
        ApiClient.mainRetrofit.create(ApiService::class.java)
    }
    // The lazy property has a private getter of the same JVM name.
    @JvmName("serviceInstance")
    fun getService(): ApiService = service

    // 需要额外上报 visit_house 事件的接口路径
    private val servicePaths = arrayOf("smart/v1/login-free-user/",
        "smart/v1/ads-config/",
        "smart/v1/connect-choice-ss/",
        "smart/v1/connect-smart-ss/")

    suspend fun <T> postForResult(path: String, params: Map<String, Any>?, cls: Class<T>): ApiResponse<T> {
        val apiResponse = try {
            // A null map sends a body with no content rather than an empty JSON object.
            val serializedAdMap = if (params == null) "" else Gson().toJsonTree(params).toString()
            val mediaType = "application/json; charset=utf-8".toMediaType()
            val r = getService().postBody(path, serializedAdMap.toRequestBody(mediaType))
            val jsonObject = JSONObject(r)
            // getInt and getString throw when code or msg is missing, which lands in the catch and
            // yields -1.
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            val resultObj = jsonObject.optString("result")
            // optString gives an empty string when result is absent, and Gson then returns null
            // for the result.
            val objectT = Gson().fromJson(resultObj, cls)
            val parsed = ApiResponse(code, msg, objectT)
            if (isTrackedPath(path)) {
                AnalyticsHelper.logEventWithParam("visit_house_true", "house", path)
            }
            parsed
        } catch (e: Exception) {
            e.printStackTrace()

            if (isTrackedPath(path)) {
                AnalyticsHelper.logEventWithParam("visit_house_false", "house", path)
            }

            // Code -1 with null msg and result marks a local failure, so the event below is logged
            // as failed.
            ApiResponse<T>(-1, null, null)
        }

        // Only code 0 counts as success; any other server code is logged as failed just like a
        // thrown exception.
        val eventName = if (apiResponse.code == 0) {
            "accessAdmin_success"
        } else {
            "accessAdmin_failed"
        }

        AnalyticsHelper.logEventWithParam(eventName, "name", path)

        return apiResponse
    }

    suspend fun <T> postFormForResult(path: String, arg: Map<String, String>?, clazz: Class<T>): ApiResponse<T> {
        var map = arg
        if (map == null) {
            // A null argument becomes an empty map, so postForm always receives a map.
            map = HashMap()
        }
        // No try here: network and parse errors propagate to the caller.
        val postForm = getService().postForm(path, map)
        return parseResponse(postForm, clazz)
    }

    suspend fun <T> accessAdmin(path: String, arg: Map<String, String>?, cls: Class<T>): ApiResponse<T> {
        val apiResponse = try {
            // orEmpty turns a null map into an empty query.
            val request = getService().getRequest(path, arg.orEmpty())
            val parsed = parseResponse(request, cls)
            if (isTrackedPath(path)) {
                AnalyticsHelper.logEventWithParam("visit_house_true", "house", path)
            }
            parsed
        } catch (e: Exception) {
            e.printStackTrace()
            if (isTrackedPath(path)) {
                AnalyticsHelper.logEventWithParam("visit_house_false", "house", path)
            }
            ApiResponse<T>(-1, null, null)
        }

        val eventName = if (apiResponse.code == 0) {
            "accessAdmin_success"
        } else {
            "accessAdmin_failed"
        }

        AnalyticsHelper.logEventWithParam(eventName, "name", path)

        return apiResponse
    }

    fun isTrackedPath(path: String): Boolean {
        return path in servicePaths
    }
    /**
     * Throws when the reply is not JSON or lacks code or msg; callers decide whether to catch it.
     */
    fun <T> parseResponse(response: String, cls: Class<T>): ApiResponse<T> {
        val jsonObject = JSONObject(response)
        val code = jsonObject.getInt("code")
        val msg = jsonObject.getString("msg")
        val resultObj = jsonObject.optString("result")
        val objectT = Gson().fromJson(resultObj, cls)
        return ApiResponse(code, msg, objectT)
    }
}
