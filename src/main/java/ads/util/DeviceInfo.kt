/*
 * Collects device, app, advertising and network details for reporting. Advertising-ID lookups go
 * through Google Play services, and any exception becomes an empty string or false. networkType
 * checks for Wi-Fi first, then turns the telephony network type into a generation label. Any case
 * it cannot classify gives an empty string.
 */
package ads.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.smart.vpn.fast.proxy.App

/**
 * Utility object that centralizes access to device, network, and advertising information.
 */
object DeviceInfo {
    /**
     * This reads the App instance when DeviceInfo is first used, so the application must already
     * exist by then.
     */
    private val appContext = App.getApplicationInstance().applicationContext

    /**
     * Returns the advertising ID supplied by Google Play services.
     */
    suspend fun fetchAdvertisingId(): String {
        val context = App.getApplicationInstance().applicationContext
        return try {
            // getAdvertisingIdInfo must not be called on the main thread; an exception from that
            // or from Play services ends in the catch below and returns an empty string.
            val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // A null ID from Play services is returned as an empty string, the same as a failure.
            adInfo.id ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Indicates whether the user has requested limited ad tracking.
     */
    suspend fun fetchAdTrackingLimited(): Boolean {
        val context = App.getApplicationInstance().applicationContext
        return try {
            val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            adInfo.isLimitAdTrackingEnabled
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed lookup is reported as tracking not limited.
            false
        }
    }

    /**
     * Retrieves the Android ID of this device.
     */
    fun getAndroidId(): String =
        Settings.System.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Provides the app's package name identifier.
     */
    fun getAppPackage(): String =
        appContext.packageName

    fun getDeviceBrand(): String =
        Build.BRAND

    /**
     * Exposes the device's operating system version as a user-visible string.
     */
    fun getOsVersion(): String =
        Build.VERSION.RELEASE

    /**
     * Determines the current active network category (e.g., WIFI, 5G, 4G).
     */
    val networkType: String
        /**
         * Lint's permission check is suppressed for the connectivity and telephony reads below.
         */
        @SuppressLint("MissingPermission")
        get() {
            var networkType = ""
            val connectivityManager =
                App.getApplicationInstance().applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE)

            if (connectivityManager != null) {
                // With no active network, getNetworkCapabilities returns null, so the code goes on
                // to the telephony check.
                val network = (connectivityManager as ConnectivityManager).activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    networkType = "WIFI"
                }
            }

            // Early exit when Wi-Fi identified as the active network.
            if (networkType.isNotEmpty()) {
                // Wi-Fi wins even when a cellular network is also present.
                return networkType
            }

            val telephonyManager =
                App.getApplicationInstance().applicationContext
                    .getSystemService(Context.TELEPHONY_SERVICE)

            // Bail out if telephony service is unavailable.
            if (telephonyManager == null) {
                // Without a telephony service the result is the empty string.
                return networkType
            }

            // Maps each radio technology to a generation; for example NETWORK_TYPE_HSPAP gives
            // "3G".
            when ((telephonyManager as TelephonyManager).networkType) {
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_IDEN,
                TelephonyManager.NETWORK_TYPE_GPRS -> networkType = "2G"

                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_EVDO_B -> networkType = "3G"

                TelephonyManager.NETWORK_TYPE_LTE -> networkType = "4G"
                TelephonyManager.NETWORK_TYPE_NR -> networkType = "5G"
            }
            // Types not listed above, such as an unknown network type, leave the empty string.
            return networkType
        }
}
