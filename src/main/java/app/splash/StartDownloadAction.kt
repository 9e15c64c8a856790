/*
 * Starts a system download of the parsed link into the public Downloads folder as an .mp4 named
 * with the current time, and tells the user whether the request was accepted.
 */
package app.splash

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import app.analytics.AnalyticsHelper
import ads.util.Downloader
import com.smart.vpn.fast.proxy.ui.DownloadVideoActivity

/** Enqueues parsedUrl via DownloadManager and shows a toast. Reports analytics. */
class StartDownloadAction(private val activity: DownloadVideoActivity) : () -> Unit {
    override fun invoke() {
        // With no parsed link nothing happens, not even the analytics event.
        val url = activity.parsedUrl ?: return
        AnalyticsHelper.logEventWithParam("downloader_click_download", "platform", activity.platform ?: "")
        try {
            val uri = Uri.parse(url)
            val request = DownloadManager.Request(uri)
            // The millisecond timestamp keeps file names from separate clicks apart.
            val fileName = "smart_vpn_download_${System.currentTimeMillis()}"
            request.setTitle(fileName)
            request.setDescription("Downloading")
            request.setMimeType("video/mpeg4")
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "$fileName.mp4")
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Failures from URI parsing, request setup or enqueue all reach the catch below.
            Downloader.downloadManager.enqueue(request)
        } catch (e: Exception) {
            e.printStackTrace()
            // A rejected request is told instead of the start message.
            Toast.makeText(activity, "Download failed", Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(activity, "Start download...", Toast.LENGTH_SHORT).show()
    }
}
