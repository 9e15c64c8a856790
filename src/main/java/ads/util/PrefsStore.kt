/*
 * Wraps the private "smart_data" shared preferences of the application instance, opened once when
 * the object is first used.
 */
package ads.util

import android.content.Context
import android.content.SharedPreferences
import com.smart.vpn.fast.proxy.App

object PrefsStore {
    val prefs: SharedPreferences =
            App.getApplicationInstance().applicationContext.getSharedPreferences("smart_data", Context.MODE_PRIVATE)

    /**
     * Returns null when the key is absent.
     */
    fun getString(key: String): String? = prefs.getString(key, null)

    fun putInt2(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun putString2(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}
