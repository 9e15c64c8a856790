package app.config.remote

import android.os.Build
import app.analytics.AnalyticsHelper
import app.analytics.IpTracking
import app.ads.api.AdNetClient
import ads.manager.AdManager
import ads.util.DeviceInfo
import ads.util.FieldNameMapper
import ads.util.PrefsStore
import com.google.gson.Gson
import com.smart.vpn.fast.proxy.model.AdConfigInfo
import com.smart.vpn.fast.proxy.model.IpInfo
import com.smart.vpn.fast.proxy.model.NoticeInfo
import com.smart.vpn.fast.proxy.model.Service
import com.smart.vpn.fast.proxy.model.ServiceType
import com.smart.vpn.fast.proxy.model.Token
import com.smart.vpn.fast.proxy.model.VersionInfo
import kotlinx.coroutines.delay
import java.util.HashMap
import java.util.UUID

/**
 * Loads the remote version, ad, notice and server configuration, detects the
 * user's country from the public IP and logs in as a free user.
 */
object AppConfigRepository {
    @JvmField var service: Service? = null
    @JvmField var serviceType: ServiceType? = null
    var versionInfo: VersionInfo? = null
    @JvmField var userCountry: String? = null
    var noticeInfo: NoticeInfo? = null
    var isConfigReady = false
    var token: String? = null

    init {
        // Starts from the saved country; when none is saved yet, it uses the first seven
        // characters of a random UUID until a successful fetchIpInfo replaces it.
        userCountry = getSavedCountry() ?: UUID.randomUUID().toString().substring(0, 7)
    }

    /**
     * Runs every fetch once in turn, the free login before the IP lookup, which retries until it
     * succeeds. Each step keeps its earlier value when its call fails.
     */
    suspend fun sync() {
        fetchVersionConfig()
        fetchAdConfig()
        fetchNoticeConfig()
        fetchServiceType()
        loginFreeUser()
        fetchIpInfo()
    }

    /**
     * Each fetch here sends an empty parameter map and treats response code 0 as success. Any
     * other code leaves the current field as it was.
     */
    suspend fun fetchVersionConfig() {
        val apiResponse = AdNetClient.accessAdmin(
            "smart/v1/version-config/",
            HashMap<String, String>(),
            VersionInfo::class.java,
        )
        if (apiResponse.code == 0) versionInfo = apiResponse.result as VersionInfo?
    }

    suspend fun fetchAdConfig() {
        val apiResponse = AdNetClient.accessAdmin(
            "smart/v1/ads-config/",
            HashMap<String, String>(),
            AdConfigInfo::class.java,
        )
        // On success, the ad settings are applied first and then stored as JSON under
        // key_ad_config, so the saved copy matches what AdManager received.
        if (apiResponse.code == 0) {
            AdManager.applyAdConfig(apiResponse.result)
            PrefsStore.putString2("key_ad_config", Gson().toJsonTree(apiResponse.result).toString())
        }
    }

    suspend fun fetchNoticeConfig() {
        val apiResponse = AdNetClient.accessAdmin(
            "smart/v1/notice-config/",
            HashMap<String, String>(),
            NoticeInfo::class.java,
        )
        if (apiResponse.code == 0) noticeInfo = apiResponse.result as NoticeInfo?
    }

    suspend fun fetchServiceType() {
        val apiResponse = AdNetClient.accessAdmin(
            "smart/v1/view-list-ss/",
            HashMap<String, String>(),
            ServiceType::class.java,
        )
        if (apiResponse.code == 0) serviceType = apiResponse.result as ServiceType?
    }

    /**
     * Updates the country and the IP-based analytics state. The call returns only after some
     * lookup comes back with code 0, because every failure waits and then calls itself again,
     * nesting one more call.
     */
    suspend fun fetchIpInfo() {
        val apiResponse = AdNetClient.accessAdmin(
            "smart/v1/info-ip-local/",
            HashMap<String, String>(),
            IpInfo::class.java,
        )
        if (apiResponse.code == 0) {
            val ipInfo = apiResponse.result as IpInfo?
            if (getSavedCountry() == null) {
                PrefsStore.putString2("key_user_country", ipInfo?.countryCode)
            }
            // A null result sets userCountry to null, which also makes both isBegin and
            // isFirstTime false.
            userCountry = ipInfo?.countryCode

            val oldIp = IpTracking.savedIp
            // This is read before savedIp is overwritten below, so begin_co2 is logged only when
            // nothing was tracked before and a non-empty country is now known.
            var isBegin = oldIp.isNullOrEmpty() && !userCountry.isNullOrEmpty()
            val userCountry1: String? = PrefsStore.getString("analytics_ip_c")
            // analytics_ip_c is written once, when the first non-empty country arrives, and that
            // same call is the only one that logs begin_first.
            val isFirstTime = userCountry1.isNullOrEmpty() && !userCountry.isNullOrEmpty()
            if (isFirstTime) PrefsStore.putString2("analytics_ip_c", userCountry)

            // savedIp takes the country code, not an address, and the same value is sent as the
            // launch_kingdom_ip user property.
            IpTracking.savedIp = userCountry
            AnalyticsHelper.setUserProperty(
                "launch_kingdom_ip",
                IpTracking.savedIp,
            )
            if (isBegin) AnalyticsHelper.logEvent("begin_co2")
            if (isFirstTime) AnalyticsHelper.logEvent("begin_first")
        } else {
            // Retry after ten seconds until the lookup succeeds
            delay(10000L)
            fetchIpInfo()
        }
    }

    /**
     * Builds the three login parameters and keeps the returned token only on code 0. A failed
     * login leaves any earlier token in place.
     */
    suspend fun loginFreeUser() {
        val params = HashMap<String, String>()
        val names = FieldNameMapper.FIELD_NAMES
        val keys = FieldNameMapper.FIELD_ALIASES
        // Each parameter name is swapped for the entry at the same index in FIELD_ALIASES. For
        // example, if dev_id sits at index 0, the key becomes FIELD_ALIASES[0]. A name absent from
        // FIELD_NAMES is sent unchanged, so both lists must stay aligned index by index.
        var key = names.indexOf("dev_id")
        var finalKey = if (key != -1) keys[key] else "dev_id"
        params.put(finalKey, DeviceInfo.getAndroidId())
        key = names.indexOf("name")
        finalKey = if (key != -1) keys[key] else "name"
        DeviceInfo.getDeviceBrand()
        params.put(finalKey, Build.BRAND)
        key = names.indexOf("os")
        finalKey = if (key != -1) keys[key] else "os"
        params.put(finalKey, "smart_a")
        val apiResponse = AdNetClient.postForResult(
            "smart/v1/login-free-user/",
            params,
            Token::class.java,
        )
        if (apiResponse.code == 0) {
            val tokenStr = apiResponse.result as Token?
            token = tokenStr?.token
        }
    }

    /**
     * Stays null until fetchServiceType has succeeded at least once.
     */
    val freeServices: List<Service>? get() = serviceType?.free

    fun getSavedCountry(): String? = PrefsStore.getString("key_user_country")
}
