/*
 * Runs a screen where the user enters a video page URL, starts a parse and sees ad placements
 * around it. Text typed into the field goes to UrlTextWatcher, and onClick passes mediaList, if it
 * is set, to ParseUrlsJob along with the activity itself, launched on the main thread. When the
 * WebView finishes loading a page and parseResult is set, that result's fillScript is run in the
 * page with the video URL filled in. The NetworkViewModel's parseSuccessTime and statusCode
 * streams drive the success dialog and the native ad. onResume, onDestroy and onBackPressed clear
 * the ads, the WebView and pendingJob.
 */
package com.smart.vpn.fast.proxy.ui

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.smart.vpn.fast.proxy.BaseActivity
import com.smart.vpn.fast.proxy.R
import ads.manager.AdManager
import ads.manager.AdPresenter
import ads.manager.NativeAdData
import ads.util.AppState
import app.analytics.AnalyticsHelper
import app.ads.loading.AdDownloaderInit
import app.ads.loading.NetworkViewModel
import app.splash.FinishActivityAction
import app.splash.ParseUrlsJob
import app.splash.StartDownloadAction
import app.splash.UrlTextWatcher
import app.config.remote.dialog.ParseSuccessDialog
import app.config.remote.sites.SiteScript
import app.util.AdUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DownloadVideoActivity : BaseActivity() {

    /**
     * Found lazily in showLoading; null means the loading views have not been looked up and the
     * animation has not started yet.
     */
    var loadingLl: View? = null
    var videoUrl: String? = null
    var parseResult: SiteScript? = null
    var mediaList: List<SiteScript>? = null
    var platform: String? = null
    /**
     * Set on each download tap; a new tap replaces the reference without cancelling the earlier
     * job.
     */
    var parseJob: Job? = null
    /**
     * The only job that onDestroy cancels.
     */
    var pendingJob: Job? = null
    var nativeAd: NativeAdData? = null
    var interstitialAd: AdPresenter? = null
    var backPressAd: AdPresenter? = null
    /**
     * Cleared to null before each new parse starts.
     */
    var parsedUrl: String? = null
    /**
     * Kept as a field so that onCreate can install this same client on the WebView.
     */
    private val webViewClient = WebClient()

    //type
    lateinit var facebookSelectedIcon: ImageView
    lateinit var twitterSelectedIcon: ImageView
    lateinit var tiktokSelectedIcon: ImageView
    lateinit var instagramSelectedIcon: ImageView

    lateinit var webView: WebView
    lateinit var adContainer: UnifiedNativeAdView
    lateinit var editText: EditText
    lateinit var downloadBtn: View
    /**
     * Assigned only on the first showLoading call, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var animView: LottieAnimationView
    /**
     * Scoped to this activity by ViewModelProvider, so it outlives configuration changes.
     */
    lateinit var viewmodel: NetworkViewModel

    companion object {
        const val INITIAL_STATE = 0
    }

    private inner class WebClient : WebViewClient() {

        /**
         * Loads every requested URL into this same WebView and returns true, so navigation never
         * leaves it; a null request loads nothing but is still blocked.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (request != null) {
                webView.loadUrl(request.getUrl().toString())
            }
            return true
        }

        override fun onPageFinished(view: WebView?, s: String?) {
            super.onPageFinished(view, s)
            // Runs after every finished page, redirects included, but only while parseResult is
            // set. The text videoUrlHolder is replaced by videoUrl, or by an empty string when
            // videoUrl is null. For example, "play('videoUrlHolder')" with videoUrl "v1" becomes
            // "play('v1')".
            parseResult?.run {
                webView.evaluateJavascript(
                    fillScript.replace("videoUrlHolder", videoUrl ?: ""),
                    EvaluateJsCallback.instance)
            }
        }
    }

    /**
     * One shared no-op callback, so evaluateJavascript does not need a new object for each call.
     */
    private class EvaluateJsCallback : ValueCallback<String> {
        // The script result is not used
        override fun onReceiveValue(value: String?) {
        }

        companion object {
            val instance = EvaluateJsCallback()
        }
    }

    /**
     * Sets MainActivity's source and logs the event. Only while the screen is resumed, it asks for
     * a cached "ad_downloader" ad, with FinishActivityAction(this) passed as its action. If an ad
     * is returned, it is shown and the activity is not finished here. Otherwise, or when the
     * screen is not resumed, the activity finishes at once.
     */
    public override fun onBackPressed() {
        MainActivity.fromSource = "downloader"
        AnalyticsHelper.logEventWithParam("back_useful", "situation", "downloader")
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            backPressAd = AdManager.showCachedAd(AdManager.adDatas["ad_downloader"], FinishActivityAction(this), false)
            if (backPressAd != null) {
                AnalyticsHelper.logEvent("downloader_back_adshow")
                backPressAd!!.show()
                return
            }
        }
        finish()
    }

    /**
     * Dispatches on the view id: the title bar icon acts like Back, the download button starts a
     * parse, and any other id is ignored.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.iv_title_bar_left_icon -> onBackPressed()
            R.id.tv_download_btn -> {
                // Hides the keyboard before the loading overlay appears.
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                AnalyticsHelper.logEventWithParam("downloader_click_loading", "platform", platform ?: "")
                // With no mediaList, only a toast is shown. Otherwise the overlay is shown,
                // parsedUrl is reset and the button is disabled, which keeps a second tap from
                // launching a parallel parse.
                mediaList?.let {
                    showLoading(true)
                    parsedUrl = null
                    downloadBtn.isEnabled = false
                    parseJob = GlobalScope.launch(Dispatchers.Main) { ParseUrlsJob(it, this@DownloadVideoActivity).run() }
                } ?: run {
                    Toast.makeText(this, "Please input facebook/twitter/tiktok/instagram URL", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_video)
        // Must run before the coroutine and the observers below, which all read this view model.
        viewmodel = ViewModelProvider(this).get(NetworkViewModel::class.java)
        AnalyticsHelper.logEventWithParam("downloader_enter", "source", intent.getStringExtra("from") ?: "")
        webView = findViewById(R.id.webview)
        // JavaScript must be enabled for evaluateJavascript in WebClient to run fillScript.
        webView.run {
            webViewClient = this@DownloadVideoActivity.webViewClient
            settings.run {
                javaScriptEnabled = true
                defaultTextEncodingName = "UTF-8"
                // Uses cached pages, even stale ones, before going to the network.
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                setDatabaseEnabled(true)
                setBuiltInZoomControls(false)
                setSupportZoom(true)
                useWideViewPort = true
                domStorageEnabled = true
                allowFileAccess = true
                loadWithOverviewMode = true
                loadsImagesAutomatically = true
                blockNetworkImage = false
                blockNetworkLoads = false
            }
        }
        editText = findViewById(R.id.et_download_url)
        downloadBtn = findViewById(R.id.tv_download_btn)
        val facebookIcon = findViewById<ImageView>(R.id.iv_facebook)
        val twitterIcon = findViewById<ImageView>(R.id.iv_twitter)
        val tiktokIcon = findViewById<ImageView>(R.id.iv_titok)
        val instagramIcon = findViewById<ImageView>(R.id.iv_instagram)
        adContainer = findViewById(R.id.ad_container)
        facebookSelectedIcon = findViewById(R.id.iv_facebook_selected)
        twitterSelectedIcon = findViewById(R.id.iv_twitter_selected)
        tiktokSelectedIcon = findViewById(R.id.iv_titok_selected)
        instagramSelectedIcon = findViewById(R.id.iv_instagram_selected)
        editText.addTextChangedListener(UrlTextWatcher(this))
        // A local copy, so the coroutine captures this instance rather than reading the lateinit
        // property later.
        val viewmodel = this.viewmodel
        // Runs in viewModelScope, so it is cancelled when the view model is cleared, not when this
        // activity is recreated.
        viewmodel.viewModelScope.launch(Dispatchers.Main) { AdDownloaderInit(viewmodel).run() }
        AdManager.run {
            requestConnectAd()
            // Requests the same "ad_downloader" key that onBackPressed later shows from the cache.
            requestAd(AdManager.adDatas["ad_downloader"])
        }
        // Each new parseSuccessTime value shows a ParseSuccessDialog tagged "ParseSuccess"; the
        // timestamp itself is ignored.
        viewmodel.parseSuccessTime.observe(this, Observer<Long> {
            ParseSuccessDialog(StartDownloadAction(this)).show(supportFragmentManager, "ParseSuccess")
        })
        // The status value is ignored. Each emission while resumed tries to show the native ad.
        viewmodel.statusCode.observe(this, Observer<Int> {
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                nativeAd = AdManager.showNativeAd(AdManager.adDatas["ad_downloader_native"], false)
                if (nativeAd != null) {
                    AnalyticsHelper.logEvent("downloader_native_adshow")
                    // Each shown ad inflates a new layout appended to the container. Each asset
                    // view is registered on the container before setNativeAd, so the ads SDK can
                    // tie it to the ad.
                    adContainer.run {
                        visibility = View.VISIBLE
                        var photoLayout =
                            layoutInflater.inflate(R.layout.layout_downloader_native_ad, adContainer, false)
                        addView(photoLayout)
                        val media =
                            photoLayout.findViewById<MediaView>(R.id.ad_media)
                        val adIcon =
                            photoLayout.findViewById<ImageView>(R.id.ad_icon)
                        val adHeadline =
                            photoLayout.findViewById<TextView>(R.id.ad_headline)
                        val adBody =
                            photoLayout.findViewById<TextView>(R.id.ad_body)
                        val adCallToAction =
                            photoLayout.findViewById<TextView>(R.id.ad_call_to_action)
                        // Rounds the ad icon's corners by 8 dp converted to pixels.
                        AdUtils.setCornerRadius(adIcon, AdUtils.dpToPx(8))
                        media.setMediaContent(nativeAd!!.mediaContent)
                        mediaView = media
                        // A missing icon or call to action is made INVISIBLE, so it keeps its
                        // space in the layout.
                        if (nativeAd!!.icon != null) {
                            adIcon.setImageDrawable(nativeAd!!.icon)
                        } else {
                            adIcon.visibility = View.INVISIBLE
                        }
                        iconView = adIcon
                        adHeadline.text = nativeAd!!.headline
                        headlineView = adHeadline
                        adBody.text = nativeAd!!.body
                        bodyView = adBody
                        if (nativeAd!!.callToAction != null) {
                            adCallToAction.text = nativeAd!!.callToAction
                        } else {
                            adCallToAction.visibility = View.INVISIBLE
                        }
                        callToActionView = adCallToAction
                        setNativeAd(nativeAd!!.nativeAd)
                    }
                }
            }
        })
    }

    /**
     * If AppState's current activity is an ads AdActivity and AppState.locked is set, the flag is
     * cleared and that ad activity is finished.
     */
    override fun onRestart() {
        super.onRestart()
        if (AppState.currentActivity is AdActivity && AppState.locked) {
            AppState.locked = false
            AppState.currentActivity!!.finish()
        }
    }

    /**
     * When AppState.foreground is set, the flag is cleared and the native ad views and the ad are
     * released, so the next statusCode emission builds a fresh one.
     */
    override fun onResume() {
        super.onResume()
        if (AppState.foreground) {
            AppState.foreground = false
            adContainer.removeAllViews()
            adContainer.visibility = View.GONE
            nativeAd?.destroy("DownloaderNative")
            nativeAd = null
        }
    }

    /**
     * The first call finds the views and starts the Lottie asset looping forever; later calls only
     * switch the overlay's visibility.
     */
    fun showLoading(show: Boolean) {
        if (loadingLl == null) {
            loadingLl = findViewById(R.id.ll_loading)
            animView = findViewById(R.id.lottie_view)
            animView.setAnimation("anim_download_parsing.json")
            animView.setRepeatCount(LottieDrawable.INFINITE)
            animView.playAnimation()
        }
        loadingLl!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Releases the native ad and the WebView, and cancels pendingJob, before calling super.
     */
    override fun onDestroy() {
        AnalyticsHelper.logEvent("downloader_back")
        nativeAd?.destroy("DownloaderNative")
        nativeAd = null
        webView.destroy()
        pendingJob?.run {
            cancel()
        }
        super.onDestroy()
    }

}
