/*
 * With the backend stopped before the app starts, checks that the launch's config sync leaves
 * every AppConfigRepository value null and logs a failure for each sync path. It also checks that
 * direct AdNetClient calls return code -1 with nulls, and that an ad event posted while offline
 * never reaches the default uncaught exception handler.
 */
package com.smart.vpn.fast.proxy

import app.ads.api.AdEventReporter
import app.ads.api.AdNetClient
import app.ads.api.ApiResponse
import app.config.remote.AppConfigRepository
import com.smart.vpn.fast.proxy.model.AccountResult
import com.smart.vpn.fast.proxy.model.NoticeInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The backend stopped before the app's first request. */
@RunWith(RobolectricTestRunner::class)
class ConfigOfflineTest {
    companion object {
        /**
         * backend is started and then stopped, so the URL points at a port where nothing listens.
         */
        @BeforeClass @JvmStatic fun backend() { AppHost.backend.stop() }
    }

    @Test
    fun failedCallsEndInCodeMinusOneAndOnlyTrackedPathsLogVisitHouse() {
        // The IP lookup comes last, then retries every 10 s: wait for its first failure only.
        AppHost.pumpUntil(300_000) { "smart/v1/info-ip-local/" in paths("accessAdmin_failed") }
        val repo = AppConfigRepository
        listOf(repo.versionInfo, repo.noticeInfo, repo.serviceType, repo.token, repo.getSavedCountry()).forEach { assertNull(it) }
        // All six sync paths fail. visit_house_false is logged only for ads-config and
        // login-free-user, and visit_house_true is never logged.
        assertEquals(syncPaths, paths("accessAdmin_failed"))
        assertEquals(setOf("smart/v1/ads-config/", "smart/v1/login-free-user/"), paths("visit_house_false"))
        assertEquals(emptySet<String>(), paths("visit_house_true"))

        // An ad event posted offline fails in its worker without reaching the app's crash handler.
        val uncaught = ArrayList<Throwable>()
        // Replaces the default handler for the rest of the process, so a worker thread's crash is
        // collected instead of being handled elsewhere.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        AdEventReporter.reportEvent("Loading", "ad", AdEventReporter.AdEventType.SHOW, 0)
        // Five seconds give the worker time to fail.
        AppHost.pump(5000)
        assertEquals(emptyList<Throwable>(), uncaught)

        val failed = ApiResponse(-1, null, null)
        runBlocking {
            assertEquals(failed, AdNetClient.accessAdmin("smart/v1/notice-config/", null, NoticeInfo::class.java))
            assertEquals(failed, AdNetClient.postForResult("smart/v1/connect-smart-ss/", null, AccountResult::class.java))
        }
    }
}
