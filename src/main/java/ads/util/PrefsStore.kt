package ads.util

import android.content.Context
import android.content.SharedPreferences
import com.smart.vpn.fast.proxy.App

object PrefsStore {
    private val sp: SharedPreferences =
            App.getApplicationInstance().applicationContext.getSharedPreferences("smart_data", Context.MODE_PRIVATE)

    /**
     * Returns null when the key was never stored.
     */
    fun getString(key: String): String? = sp.getString(key, null)

    /**
     * apply() writes in the background, so no failure reaches the caller.
     */
    fun putInt2(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun putString2(key: String, value: String?) = sp.edit().putString(key, value).apply()
}
