/*
 * Starts ad loading on a background coroutine and runs a 15-second progress animation while the
 * ads load. SplashAdLoadedListener watches the view model's loaded flag, and
 * ProgressUpdateListener and SplashAnimatorFallbackListener are attached to the animator; each is
 * given this activity. The static proceed decides where the screen goes next: it shows a cached
 * loading ad when the app is not in the background, or otherwise opens MainActivity. It also logs
 * launch timing when AppState.visible is false.
 */
package com.smart.vpn.fast.proxy.ui

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import ads.manager.AdManager
import ads.manager.AdPresenter
import app.analytics.AnalyticsHelper
import app.splash.ProgressUpdateListener
import app.splash.SplashAdLoadedListener
import app.splash.SplashAnimatorFallbackListener
import app.splash.SplashFinishAction
import ads.util.AppState
import app.ads.loading.AdLoadViewModel
import com.google.android.gms.ads.AdActivity
import com.smart.vpn.fast.proxy.BaseActivity
import com.smart.vpn.fast.proxy.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.ceil

class SplashActivity : BaseActivity() {
    private val viewModel: AdLoadViewModel by lazy {
        ViewModelProvider(this).get(AdLoadViewModel::class.java)
    }
    lateinit var progress: ProgressBar
    var animator: ValueAnimator? = null
    var adDialog: AdPresenter? = null
    /**
     * Set in onCreate, so launch timing is rounded up to whole seconds from that point: 2300 ms is
     * logged as 3.
     */
    private var startTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        startTime = System.currentTimeMillis()
        val adViewModel = viewModel
        // GlobalScope is not tied to this activity, so loading continues after the screen is
        // destroyed.
        GlobalScope.launch(Dispatchers.IO) {
            adViewModel.loadAds()
        }
        viewModel.loaded.observe(this, SplashAdLoadedListener(this))

        progress = findViewById(R.id.splash_progress)
        // A maximum of 1000 matches the animator's 0 to 1000 range below.
        progress.max = 1000
        progress.progress = 0

        val animator = ValueAnimator.ofInt(0, 1000)
        // 15000 ms, so the bar takes 15 seconds to fill if nothing ends the animation sooner.
        animator.duration = 15000
        animator.addUpdateListener(ProgressUpdateListener(this))
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addListener(SplashAnimatorFallbackListener(this))
        animator.start()
        this.animator = animator
    }

    override fun onStart() {
        super.onStart()

        val activity = AppState.currentActivity
        if (activity != null) {
            // If the top activity is the ads SDK's AdActivity while AppState.locked is set, the
            // lock is cleared and that ad screen is finished.
            if (activity is AdActivity && AppState.locked) {
                AppState.locked = false
                AppState.currentActivity?.finish()
            }
        }
    }

    /**
     * The empty body swallows back presses, so the splash cannot be left with the back key.
     */
    override fun onBackPressed() {
    }

    override fun shouldHideSystemBars(): Boolean {
        return true
    }

    override fun onDestroy() {
        adDialog = null
        // Its listeners go first: cancel also ends the animator, and the end listener would
        // proceed again from this destroyed screen.
        animator?.removeAllListeners()
        animator?.cancel()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun proceed(activity: SplashActivity) {
            // Both timing events are logged only while AppState.visible is false, and both hold
            // the same rounded seconds value.
            if (!AppState.visible) {
                AnalyticsHelper.logEventWithParam(
                    "time_appLaunch",
                    "time_value_second", ceil(
                        (System.currentTimeMillis() - activity.startTime) / 1000.0f
                    ).toInt().toString()
                )
                AnalyticsHelper.logEventWithParam(
                    "when_begin_co",
                    "countS", ceil(
                        (System.currentTimeMillis() - activity.startTime) / 1000.0f
                    ).toInt().toString()
                )
            }

            // A cached ad is tried only when the app is not in the background; in both branches
            // MainActivity is started only when AppState.visible is false.
            if (!AppState.inBackground) {
                // Show the loading ad first; it continues to the next screen when closed
                activity.adDialog = AdManager.showCachedAd(
                    AdManager.adDatas["ad_loading"], SplashFinishAction(activity)
                )
                activity.adDialog?.let { dialog ->
                    dialog.show()
                    // Returning skips finish() below, so the splash stays open under the ad until
                    // SplashFinishAction runs.
                    return
                }
                if (!AppState.visible) {
                    val destinationIntent = Intent(activity, MainActivity::class.java)
                    activity.startActivity(destinationIntent)
                    activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            } else {
                if (!AppState.visible) {
                    val destinationIntent = Intent(activity, MainActivity::class.java)
                    activity.startActivity(destinationIntent)
                    activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }
            // Reached whenever no ad was shown, whether or not MainActivity was started.
            activity.finish()
        }
    }
}
