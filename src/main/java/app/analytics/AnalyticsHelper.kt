/*
 * Sends Firebase Analytics events and user properties through the app's shared FirebaseAnalytics
 * instance, and sets launch-time properties the first time the object is touched. The init block
 * reads a cached device country and a stored first-launch timestamp from PrefsStore. It turns the
 * days since that timestamp into an install_time bucket and blanks the VPN IP and region
 * properties. logAdEvent copies an IP and region into IpTracking and pushes them as user
 * properties before logging its event, so both are set when the event is sent.
 */
package app.analytics

import android.os.Bundle
import ads.util.PrefsStore
import com.smart.vpn.fast.proxy.App
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil
import kotlin.math.floor

object AnalyticsHelper {
    // 埋点，获取用户所属国家
    private val USER_COUNTRY_KEY = "analytics_user_c"
    /**
     * Returns the country cached in prefs. On the first call, or while the stored value is empty,
     * it falls back to the default locale's country code and stores that, so a later locale change
     * is not picked up.
     */
    private fun getUserCountry(): String {
        var country = PrefsStore.getString(USER_COUNTRY_KEY)
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().country
            PrefsStore.putString2(USER_COUNTRY_KEY, country)
        }
        return country
    }

    fun logAdEvent(event: String, key: String, value: String, ip: String?, kingdom:String?) {
        // Null and empty IPs both become an empty string, so the user property is cleared rather
        // than left holding an earlier value.
        if (ip == null || ip.isEmpty()) {
            IpTracking.adObtainIp = ""
        } else {
            IpTracking.adObtainIp = "$ip"
        }
        AnalyticsHelper.setUserProperty("ad_obtain_ip", IpTracking.adObtainIp)
        if (kingdom == null || kingdom.isEmpty()) {
            IpTracking.adObtainKingdom = ""
        } else {
            IpTracking.adObtainKingdom = "$kingdom"
        }
        AnalyticsHelper.setUserProperty(
            "ad_obtain_kingdom",
            IpTracking.adObtainKingdom
        )
        logEventWithParam(event, key, value)
    }


    fun logEvent(event: String) {
        App.getFirebaseAnalytics().logEvent(event, Bundle())
    }

    fun logEventWithParams(event: String, params: Bundle) {
        App.getFirebaseAnalytics().logEvent(event, params)
    }

    fun logEventWithParam(event: String, key: String, value: String) {
        val params = Bundle()
        params.putString(key, value)
        App.getFirebaseAnalytics().logEvent(event, params)
    }

    fun setUserProperty(key: String, value: String?) {
        App.getFirebaseAnalytics().setUserProperty(key, value)
    }

    // user启动设备信息
    init {
        val country = getUserCountry()
        setUserProperty("launch_kingdom_device", country)
        setUserProperty("launch_kingdom_ip", country)
        // A value of -1 means no first launch has been recorded yet; the current time is then
        // saved and counts as day 0.
        var firstInstall = PrefsStore.prefs.getLong("user_retention_day_ts", -1L)
        if (firstInstall == -1L) {
            val currentTime = System.currentTimeMillis()
            firstInstall = currentTime
            PrefsStore.prefs.edit().putLong("user_retention_day_ts", currentTime).apply()
        }
        var startDate = Calendar.getInstance()
        startDate.timeZone = TimeZone.getTimeZone("UTC+0")
        startDate.timeInMillis = firstInstall
        var data = Pair(startDate.get(Calendar.YEAR), startDate.get(Calendar.DAY_OF_YEAR))
        var currentData = Calendar.getInstance()
        currentData.timeZone = TimeZone.getTimeZone("UTC+0")
        currentData.timeInMillis = System.currentTimeMillis()
        var endData = Pair(currentData.get(Calendar.YEAR), currentData.get(Calendar.DAY_OF_YEAR))
        // Day difference in UTC, built from year and day-of-year and counting each year as 365
        // days. For example, a first launch on day 10 and today on day 45 of the same year gives
        // 35.
        var retentionDay = ((endData.second - data.second) + ((endData.first - data.first) * 365)).toFloat()
        val incrementNumber = 30f
        // Number of 30-day periods, nudged down when the day count is an exact multiple
        var ratio = retentionDay / incrementNumber
        // Without the nudge, day 90 gives a ratio of exactly 3, so floor and ceil agree and the
        // label would read 91~90. With 2.9 it reads v12.0(61.0~90.0), the same bucket as day 61.
        if (retentionDay % incrementNumber == 0f) {
            ratio -= 0.1f
        }
        var install_time = retentionDay.toDouble()
        setUserProperty(
            "install_time", when {
                // Days 0 to 6 each get their own label, so day 3 becomes v3(3), while day 35 falls
                // in v10(28~60).
                install_time >= 0 && install_time <= 6 -> "v${retentionDay.toInt()}(${retentionDay.toInt()})"
                install_time >= 7 && install_time <= 13 -> "v7(7~13)"
                install_time >= 14 && install_time <= 20 -> "v8(14~20)"
                install_time >= 21 && install_time <= 27 -> "v9(21~27)"
                install_time >= 28 && install_time <= 60 -> "v10(28~60)"
                else -> {
                    "v${ceil(ratio) + 9}(${floor(ratio) * incrementNumber + 1}~${ceil(ratio) * incrementNumber})"
                }
            }
        )
        IpTracking.vpnIp = ""
        AnalyticsHelper.setUserProperty("vpn_ip", IpTracking.vpnIp)
        IpTracking.country = ""
        AnalyticsHelper.setUserProperty(
            "vpn_kingdom",
            IpTracking.country
        )
    }
}
