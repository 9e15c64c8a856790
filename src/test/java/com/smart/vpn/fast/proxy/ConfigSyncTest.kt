/*
 * Checks the launch's config sync against the local backend: every sync path succeeds,
 * AppConfigRepository and AdManager are filled, and the ads config is stored. A second test runs
 * SmartInterceptor against a one-off HTTP server to check that masked response bodies come back as
 * plain JSON. paths() and syncPaths are shared with ConfigOfflineTest.
 */
package com.smart.vpn.fast.proxy

import ads.manager.AdManager
import ads.util.PrefsStore
import app.ads.api.SmartInterceptor
import app.config.remote.AppConfigRepository
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Events logged under [name], by the path each names. */
fun paths(name: String): Set<String> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
    .filter { it.startsWith("event $name ") }.map { it.substringAfter("=").trimEnd('}') }.toSet()

/**
 * The six paths the launch's config sync requests, as full smart/v1 paths.
 */
val syncPaths = listOf("version-config", "ads-config", "notice-config", "view-list-ss", "login-free-user", "info-ip-local")
    .map { "smart/v1/$it/" }.toSet()

@RunWith(RobolectricTestRunner::class)
class ConfigSyncTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    @Test
    fun coldLaunchSyncFillsConfigThroughMaskedResponses() {
        // This launch's own sync: an earlier test's app may have saved the country already.
        AppHost.pumpUntil(300_000) { paths("accessAdmin_success") == syncPaths && AppConfigRepository.getSavedCountry() != null }
        val repo = AppConfigRepository
        assertEquals("optional", repo.versionInfo!!.update) // app 1.2.5, latest 1.3.0
        assertEquals("Welcome to the local test server", repo.noticeInfo!!.title)
        assertEquals(5, repo.serviceType!!.free.size)
        assertEquals("US", repo.getSavedCountry())
        // Only the token's 32-character length is checked.
        assertEquals(32, repo.token!!.length)
        // The ads config is applied, with showLimit taken from everts, and also stored as JSON
        // under key_ad_config.
        assertEquals(40, AdManager.adConfig!!.showLimit)
        assertTrue(PrefsStore.getString("key_ad_config")!!.startsWith("{\"everts\":40,"))
        assertEquals(syncPaths, paths("accessAdmin_success"))
        assertEquals(setOf("smart/v1/ads-config/", "smart/v1/login-free-user/"), paths("visit_house_true"))
    }

    @Test
    fun maskedResponseIsDecodedWithTheKeyAfterSixCharacters() {
        val json = """{"code":0,"msg":"ok","result":{"token":"abc"}}"""
        val key = "k3Y!x"
        // Byte i is XORed with key character i mod 5, the same repetition AdUtils.applyMask uses.
        // The result is then Base64 encoded, and the memos header carries six characters followed
        // by the key.
        val masked = json.toByteArray().mapIndexed { i, b -> (b.toInt() xor key[i % key.length].code).toByte() }
        // A loopback server on port 0 gets a free local port for this test only.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            ex.responseHeaders.set("memos", "abcdef$key")
            val body = Base64.getEncoder().encode(masked.toByteArray())
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val request = Request.Builder().url("http://127.0.0.1:${server.address.port}/").build()
            val client = OkHttpClient.Builder().addInterceptor(SmartInterceptor()).build()
            // SmartInterceptor must undo both the Base64 and the mask for the body to read back as
            // the original JSON.
            assertEquals(json, client.newCall(request).execute().body!!.string())
        } finally {
            // stop(0) closes at once. It sits in finally so a failed assertion still frees the
            // port.
            server.stop(0)
        }
    }
}
