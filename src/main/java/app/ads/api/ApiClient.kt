/*
 * Builds four Retrofit clients that all return bodies as plain strings, each with its own base
 * URL, connect timeout and OkHttp client, and all sharing one logging interceptor. Only
 * mainRetrofit sends requests through SmartInterceptor, so only its calls get the app headers and
 * have masked responses decoded. All four are built when ApiClient is first used, and the init
 * block may then rebuild them against a single base URL.
 */
package app.ads.api

import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClient {

    /**
     * Level BODY makes the interceptor read whole bodies, but the logger lambda drops every line,
     * so nothing is printed.
     */
    private val loggingInterceptor =
        HttpLoggingInterceptor { _ ->
            // log messages are discarded
        }.apply {
            level = HttpLoggingInterceptor.Level.BODY
        }

    /**
     * The logging interceptor is added before SmartInterceptor. It therefore sees the request
     * before the extra headers are added, and the response after SmartInterceptor has replaced the
     * body.
     */
    var mainRetrofit: Retrofit = Retrofit.Builder()
        .baseUrl("https://api.service.example/")
        .addConverterFactory(ScalarsConverterFactory.create())         // 增加返回值为字符串的支持
        .client(
            OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(SmartInterceptor())
                .build()
        )
        .build()

    /**
     * It has no SmartInterceptor, so its requests leave without the device, country, token and
     * mask headers, and a masked response body is returned as is.
     */
    var aiRetrofit: Retrofit =
        Retrofit.Builder()
            .baseUrl("https://www.assistant.example/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build()
            )
            .build()

    /**
     * Same host and timeout as aiRetrofit; it differs only in the socket factory and hostname
     * verifier it installs.
     */
    var trustedRetrofit: Retrofit =
        Retrofit.Builder()
            .baseUrl("https://www.assistant.example/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .sslSocketFactory(createSocketFactory(), TrustAllCerts.TRUST_ALL_MANAGER)
                    .hostnameVerifier(AllowAllHostnameVerifier.INSTANCE)
                    .build()
            )
            .build()

    var wifiRetrofit: Retrofit = Retrofit.Builder()
        .baseUrl("https://www.network.example/")
        .addConverterFactory(ScalarsConverterFactory.create())
        .client(
            OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build()
        )
        .build()

    // The setting "smartvpn.backend.url" (a system property) points the three hosts at one server,
    // e.g. the local stand-in; unset, each client keeps its own host.
    init {
        // This block must stay below the four properties, because Kotlin runs initialisers in
        // declaration order. newBuilder keeps each client's interceptors and timeouts and swaps
        // only the base URL. Retrofit rejects a base URL that does not end in "/", which would
        // make ApiClient fail to initialise.
        System.getProperty("smartvpn.backend.url")?.let { url ->
            mainRetrofit = mainRetrofit.newBuilder().baseUrl(url).build()
            aiRetrofit = aiRetrofit.newBuilder().baseUrl(url).build()
            trustedRetrofit = trustedRetrofit.newBuilder().baseUrl(url).build()
            wifiRetrofit = wifiRetrofit.newBuilder().baseUrl(url).build()
        }
    }

    /**
     * This runs while trustedRetrofit is being initialised, so any exception here, rethrown with a
     * fixed message, makes initialisation of ApiClient fail.
     */
    private fun createSocketFactory(): SSLSocketFactory {
        try {
            val sc = SSLContext.getInstance("SSL")
            sc.init(null, arrayOf<TrustManager>(TrustAllCerts.TRUST_ALL_MANAGER), SecureRandom())
            return sc.socketFactory
        } catch (e: Exception) {
            throw RuntimeException("create sslSocket failed!")
        }
    }
}
