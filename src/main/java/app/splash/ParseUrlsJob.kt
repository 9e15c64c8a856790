/*
 * Tries the site scripts one after another to get a download link, then updates the screen by
 * outcome. run() waits for parseAll(), which sets activity.parseResult for each script and starts
 * a WebViewLoader on the main thread, kept in activity.pendingJob, allowing it 15 seconds. The
 * loop stops at the first script that leaves activity.parsedUrl non-empty. run() reads that shared
 * field to choose between the failure path and the success path with an optional interstitial.
 */
package app.splash

import android.widget.Toast
import androidx.lifecycle.Lifecycle
import ads.manager.AdManager
import app.analytics.AnalyticsHelper
import app.config.remote.sites.SiteScript
import com.smart.vpn.fast.proxy.R
import com.smart.vpn.fast.proxy.ui.DownloadVideoActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Walks each SiteScript through WebViewLoader until one yields a non-empty parsedUrl.
 * 15s timeout per site. Tracks analytics. Shows interstitial via AdManager on success.
 */
class ParseUrlsJob(
    private val urls: List<SiteScript>,
    private val activity: DownloadVideoActivity
) {

    suspend fun run() {
        coroutineScope { parseAll() }
        // Null and empty both count as failure, which also covers an empty script list.
        if (activity.parsedUrl.isNullOrEmpty()) {
            activity.downloadBtn.isEnabled = true
            Toast.makeText(activity, R.string.url_parse_failed, Toast.LENGTH_SHORT).show()
            AnalyticsHelper.logEventWithParam("downloader_loading_fail", "platform", activity.platform ?: "")
        } else {
            AnalyticsHelper.logEventWithParam("downloader_loading_success", "platform", activity.platform ?: "")
            var adPending = false
            // An interstitial is only requested while the activity is resumed; otherwise the
            // success path continues without an ad.
            if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                // A null ad means nothing is shown and the direct path below runs instead.
                activity.interstitialAd = AdManager.showConnectAd(3, ParseSuccessAction(activity))
                if (activity.interstitialAd != null) {
                    activity.interstitialAd!!.show()
                    AnalyticsHelper.logEvent("downloader_adshow")
                    adPending = true
                }
            }
            // With no ad shown, the success time is posted and the button is re-enabled here.
            if (!adPending) {
                activity.viewmodel.parseSuccessTime.postValue(System.currentTimeMillis())
                activity.downloadBtn.isEnabled = true
            }
        }
        // Loading is hidden on both the failure and success paths.
        activity.showLoading(false)
    }

    private suspend fun parseAll() {
        for (item in urls) {
            "start parse in ${item.host}".d(TAG)
            // On timeout the result is discarded, since success is read from activity.parsedUrl.
            withTimeoutOrNull(15_000L) { parseItem(item) }
            "end parse in ${item.host}, result: ${activity.parsedUrl}".d(TAG)
            // The loader runs in GlobalScope, so a timeout only cancels the join. Cancelling here
            // stops a loader that would otherwise keep polling.
            activity.pendingJob?.cancel()
            activity.pendingJob = null
            if (!activity.parsedUrl.isNullOrEmpty()) break
        }
    }

    private suspend fun parseItem(item: SiteScript) {
        activity.parseResult = item
        activity.pendingJob = GlobalScope.launch(Dispatchers.Main) {
            WebViewLoader(activity).load()
        }
        activity.pendingJob?.join()
    }
}
