/*
 * Looks up the system DownloadManager through the application instance again on every read of the
 * property.
 */
package ads.util

import android.app.DownloadManager
import com.smart.vpn.fast.proxy.App

object Downloader {
    val downloadManager: DownloadManager
        get() = App.getApplicationInstance().getSystemService(DownloadManager::class.java)
}
