/*
 * Shows the outcome of a VPN connect or disconnect, with the country and IP, and fills a native ad
 * slot under it. onCreate reads the three extras written by launch, sets the status text and icon
 * from the result code, then starts a coroutine that waits on any pending ad load and binds the
 * returned ad's fields to the ad views. If no ad comes back, a placeholder is shown instead. The
 * held nativeAd is destroyed before a replacement is bound, in onDestroy, and in onRestart when
 * AppState.foreground is set. onClick sends close, rate and downloader taps to their targets.
 */
package com.smart.vpn.fast.proxy.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.smart.vpn.fast.proxy.BaseActivity
import com.smart.vpn.fast.proxy.R

import ads.manager.AdManager
import ads.manager.NativeAdData
import ads.util.AppState
import ads.util.DeviceInfo
import app.analytics.AnalyticsHelper
import app.nav.AppNavigator

import app.util.AdUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConnectResultActivity : BaseActivity() {
    // 4097: connected, 4098: disconnected
    private var connectResult = 4097
    private var countryName: String? = null
    private var ip: String? = null

    private lateinit var connectResultView: TextView
    private lateinit var addressView: TextView
    private lateinit var resultIconView: ImageView
    private lateinit var adView: UnifiedNativeAdView
    private lateinit var adPlaceholderView: View
    private lateinit var adMediaView: MediaView
    private lateinit var adIconView: ImageView
    private lateinit var adHeadlineView: TextView
    private lateinit var adBodyView: TextView
    private lateinit var adCallToActionView: TextView

    /**
     * The ad currently bound to adView. It is kept so it can be destroyed before a replacement,
     * when the screen is destroyed, or on a restart from the foreground state.
     */
    private var nativeAd: NativeAdData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect_result)
        intent?.extras?.let {
            // If the extras exist but lack this key, getInt returns 0. That overwrites the 4097
            // default and matches neither branch below.
            connectResult = it.getInt("connectResult")
            countryName = it.getString("countryName")
            ip = it.getString("ip")
        }

        connectResultView = findViewById(R.id.tv_connect_result_status)
        addressView = findViewById(R.id.tv_connect_result_address_info)
        resultIconView = findViewById(R.id.iv_connect_result_status)
        adView = findViewById(R.id.ad_view_connect_result)
        adPlaceholderView = findViewById(R.id.iv_connect_result_ad_placeholder)
        adMediaView = findViewById(R.id.iv_connect_result_ad_image)
        adIconView = findViewById(R.id.iv_connect_result_ad_icon)
        adHeadlineView = findViewById(R.id.tv_connect_result_ad_headline)
        adBodyView = findViewById(R.id.tv_connect_result_ad_body)
        adCallToActionView = findViewById(R.id.tv_connect_result_ad_call_to_action)

        // Any other code leaves the layout's default text and icon. The analytics and back
        // navigation below treat every non-4097 value as a disconnect.
        if (connectResult == 4097) {
            connectResultView.text = getString(R.string.connect_result_connected)
            connectResultView.setTextColor(Color.parseColor("#0066FF"))
            resultIconView.setImageResource(R.drawable.ic_connect_result_connected)
        }
        if (connectResult == 4098) {
            connectResultView.text = getString(R.string.connect_result_disconnect)
            connectResultView.setTextColor(getColor(R.color.primary_text_color))
            resultIconView.setImageResource(R.drawable.ic_connect_result_unconnect)
        }
        // A null country or ip prints as the word null, so missing extras give "null(null)".
        addressView.text = "$countryName($ip)"
        // Tied to this screen, so a wait still running when it is destroyed ends with it.
        lifecycleScope.launch(Dispatchers.Main) {
            // Wait for an ad load still in progress before filling the ad view
            val loadJob = AdManager.requestResultAd()
            // A null job or one that has already finished skips the wait.
            if (loadJob != null && loadJob.isActive) {
                loadJob.join()
            }
            // Checked after the wait because the user may have left this screen or sent the app to
            // the background while the load ran. In either case the ad is not bound.
            if (!AppState.inBackground && AppState.currentActivity is ConnectResultActivity) {
                // The previous ad is destroyed first, so at most one ad is held at a time.
                nativeAd?.destroy("ResultNative")
                nativeAd = null

                nativeAd = AdManager.showNativeAd(
                    AdManager.adDatas["ad_result_native"],
                    true
                )
                val nativeAdData = nativeAd
                // With no ad available, the placeholder takes the slot and the coroutine ends
                // here.
                if (nativeAdData == null) {
                    adPlaceholderView.visibility = View.VISIBLE
                    adView.visibility = View.GONE
                    return@launch
                }
                adPlaceholderView.visibility = View.GONE
                adView.visibility = View.VISIBLE

                AdUtils.setCornerRadius(adView, AdUtils.dpToPx(4))

                nativeAdData.mediaContent?.let {
                    adMediaView.setMediaContent(it)
                    AdUtils.setCornerRadius(adMediaView, AdUtils.dpToPx(4))
                }

                val icon = nativeAdData.icon
                if (icon == null) {
                    // INVISIBLE rather than GONE keeps the icon's space, so the headline and body
                    // do not shift.
                    adIconView.visibility = View.INVISIBLE
                } else {
                    adIconView.visibility = View.VISIBLE
                    adIconView.setImageDrawable(icon)
                    AdUtils.setCornerRadius(adIconView, AdUtils.dpToPx(4))
                }
                adHeadlineView.text = nativeAdData.headline
                adBodyView.text = nativeAdData.body
                val callToAction = nativeAdData.callToAction
                // A null or empty call-to-action hides the button entirely instead of showing a
                // blank one.
                if (callToAction.isNullOrEmpty()) {
                    adCallToActionView.visibility = View.GONE
                } else {
                    adCallToActionView.visibility = View.VISIBLE
                    adCallToActionView.text = callToAction
                }

                // The asset views are registered on the ad view before setNativeAd, so the SDK can
                // attach clicks and impressions to them.
                adView.mediaView = adMediaView
                adView.iconView = adIconView
                adView.headlineView = adHeadlineView
                adView.bodyView = adBodyView
                adView.callToActionView = adCallToActionView

                adView.setNativeAd(nativeAdData.nativeAd)
            }
        }

        // Logs the result as a parameter and also as a separate event name, both chosen by the
        // same connected test.
        AnalyticsHelper.let {
            it.logEventWithParam(
                "resultPage",
                "result",
                if (connectResult == 4097) "connected" else "disconnect"
            )
            it.logEvent(if (connectResult == 4097) "net_1_result" else "unnet_result")
        }
    }

    override fun onBackPressed() {
        // Stores the same connected or disconnect label used in analytics on MainActivity before
        // leaving.
        MainActivity.fromSource =
            if (connectResult == 4097) "connected" else "disconnect"
        AppNavigator.navigateBack()
    }

    override fun onDestroy() {
        // Released before super.onDestroy while the view references are still set.
        nativeAd?.destroy("ResultNative")
        nativeAd = null
        super.onDestroy()
    }

    override fun onRestart() {
        // The flag is cleared so this runs once per foreground return. onCreate does not run again
        // on restart, so the placeholder stays until the activity is recreated.
        if (AppState.foreground) {
            AppState.foreground = false
            adView.visibility = View.GONE
            adPlaceholderView.visibility = View.VISIBLE
            nativeAd?.destroy("ResultNative")
            nativeAd = null
        }
        super.onRestart()
    }

    companion object {
        @JvmStatic
        fun launch(
            activity: Activity,
            connectResult: Int,
            countryName: String?,
            ip: String?
        ) {
            // The extra keys must match the ones onCreate reads, or the defaults described there
            // apply.
            Intent(activity, ConnectResultActivity::class.java).run {
                putExtra("connectResult", connectResult)
                putExtra("countryName", countryName)
                putExtra("ip", ip)
                activity.startActivity(this)
            }
        }
    }

    /**
     * Dispatches by view id. Ids not listed here are ignored.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.iv_connect_result_close -> onBackPressed()

            R.id.iv_connect_result_rate_bg -> {
                try {
                    // First tries the Play Store app via a market URI pinned to
                    // com.android.vending. If nothing resolves it, falls back to the https store
                    // page. If that also has no handler, the tap does nothing.
                    var intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(
                        "market://details?id=${DeviceInfo.getAppPackage()}"
                    )
                    intent.setPackage("com.android.vending")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (intent.resolveActivity(packageManager) == null) {
                        intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(
                            "https://play.google.com/store/apps/details?id=${DeviceInfo.getAppPackage()}"
                        )
                        if (intent.resolveActivity(packageManager) == null) {
                            return
                        }
                    }
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
            R.id.ll_downloader -> {
                // run returns putExtra's result, which is the same Intent, so the extra reaches
                // startActivity.
                startActivity(Intent(this, DownloadVideoActivity::class.java).run {
                    putExtra("from", "resultPage")
                })
            }
        }
    }
}
