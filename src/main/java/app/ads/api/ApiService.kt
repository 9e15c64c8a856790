/*
 * Retrofit endpoints whose results all come back as String through the scalars converter. In the
 * path-based calls, encoded = true keeps slashes in url as path separators. getRaw takes a full or
 * relative URL instead.
 */
package app.ads.api

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url
import okhttp3.RequestBody

interface ApiService {

    @GET("{url}")
    suspend fun getRequest(
        @Path(value = "url", encoded = true) url: String,
        @QueryMap params: Map<String, String>
    ): String

    @FormUrlEncoded
    @POST("{url}")
    suspend fun postForm(
        @Path(value = "url", encoded = true) url: String,
        @FieldMap params: Map<String, String>
    ): String

    @GET
    suspend fun getRaw(
        @Url url: String,
        @QueryMap params: Map<String, String>
    ): String

    /**
     * The RequestBody is sent unchanged; if it is a BaseRequestBody, SmartInterceptor reads its
     * mask.
     */
    @POST("{url}")
    suspend fun postBody(
        @Path(value = "url", encoded = true) url: String,
        @Body params: RequestBody
    ): String
}
