/*
 * Posts a Gson-serialized JSON element to a given path through the aiRetrofit ApiService. The
 * trustedRetrofit service is exposed as a Lazy that callers read through value.
 */
package app.ads.api

import com.google.gson.Gson
import com.google.gson.JsonElement
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 将 JSON 数据上报到服务端的网络请求封装。
 */
object AdSender {

    /** aiRetrofit 服务实例：用于上报 */
    private val primaryService: ApiService by lazy {
        ApiClient.aiRetrofit.create(ApiService::class.java)
    }

    /** trustedRetrofit 服务实例：服务器使用上报（sma_user） */
    val secondaryService = lazy {
        ApiClient.trustedRetrofit.create(ApiService::class.java)
    }

    suspend fun postJson(path: String, jsonElement: JsonElement) {
        // Failures propagate to the caller; the body has no content type set.
        primaryService.postBody(path, Gson().toJson(jsonElement).toRequestBody())
    }
}
