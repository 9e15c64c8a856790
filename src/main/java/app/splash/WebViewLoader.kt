package app.splash

import android.webkit.ValueCallback
import app.config.remote.sites.SiteScript
import com.smart.vpn.fast.proxy.ui.DownloadVideoActivity
import kotlinx.coroutines.delay

internal const val TAG = "VideoDownloader"

/** Debug log hook; writes nothing. */
@Suppress("UNUSED_PARAMETER")
internal fun String.d(tag: String) {}

/**
 * Drives the WebView through a single SiteScript: navigates to site (the page hook runs the fill
 * script), polls the link script and parses its answer via parseUrl(). Once that is non-empty,
 * loads the Google home page.
 */
class WebViewLoader(private val activity: DownloadVideoActivity) {

    /**
     * Without a selected SiteScript nothing is loaded and the call returns at once.
     */
    suspend fun load() {
        val item = activity.parseResult ?: return
        "webView load url: ${item.host}".d(TAG)
        activity.webView.loadUrl(item.host)

        // Polls every 200 ms until a callback fills parsedUrl. There is no exit of its own: the
        // caller's timeout cancels the job, and the cancellable delay ends the loop.
        while (activity.parsedUrl.isNullOrEmpty()) {
            // Results arrive asynchronously, so several may be pending at once. The last one to
            // arrive wins.
            activity.webView.evaluateJavascript(item.downloadLinkScript, JsResultCallback(item, this))
            delay(200L)
        }
        activity.webView.loadUrl("https://www.google.com/")
    }

    private class JsResultCallback(
        private val item: SiteScript,
        private val loader: WebViewLoader
    ) : ValueCallback<String> {
        /**
         * Overwrites parsedUrl on every result, including empty ones.
         */
        override fun onReceiveValue(value: String) {
            loader.activity.parsedUrl = item.parseUrl(value)
            "try get download url in ${item.host}, result:${loader.activity.parsedUrl}".d(TAG)
        }
    }
}
