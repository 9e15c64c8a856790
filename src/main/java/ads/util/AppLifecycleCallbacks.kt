/*
 * Tracks how many activities are started and uses the move between zero and one to spot the app
 * entering or leaving the foreground. On entering, it preloads ads, logs launch events, records
 * the time away and may open SplashActivity. On leaving, it logs the time spent in the app and
 * marks the app as backgrounded. onActivityStopped stores the leave time in
 * AppState.lastResumeTime, and the next foreground entry in onActivityStarted reads it, so the two
 * callbacks share that state.
 */
package ads.util

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import ads.manager.AdManager
import app.analytics.AnalyticsHelper
import com.smart.vpn.fast.proxy.ui.MainActivity
import com.smart.vpn.fast.proxy.ui.SplashActivity
import kotlin.math.ceil

class AppLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        AppState.inBackground = false

        // No activity was started before: the app is coming to the foreground
        if (AppState.adapterIndex == 0) {
            if (activity !is MainActivity) {
                AdManager.preloadAds()
            }
        }

        if (AppState.adapterIndex == 0) {
            val analytics = AnalyticsHelper
            analytics.logEvent("begin_all")

            if (AppState.visible) {
                analytics.logEvent("begin_ho")
                analytics.logEvent("appLaunch_hot")

                if (activity is MainActivity) {
                    MainActivity.fromSource = "hotLaunch"
                }
            } else {
                MainActivity.fromSource = "coldLaunch"
                analytics.logEvent("begin_co")
                analytics.logEvent("appLaunch_cold")
            }

            AppState.lastShownTime = System.currentTimeMillis()

            if (AppState.lastResumeTime > 0L) {
                // Rounds the time away up to whole minutes, so 90 seconds becomes 1.5 and then 2,
                // and 10 seconds becomes 1.
                val minutes = ceil((System.currentTimeMillis() - AppState.lastResumeTime) / 1000f / 60f)
                analytics.logEventWithParam("time_outApp", "time_value_min", minutes.toInt().toString())
                analytics.logEventWithParam("when_switchout", "countM", minutes.toInt().toString())
            }
        }

        if (AppState.adapterIndex == 0) {
            if (activity !is SplashActivity) {
                // SplashActivity is only opened when no ad is showing and neither AppState.paused
                // nor AppState.resumed is set.
                if (!AdManager.showingAd && !AppState.paused && !AppState.resumed) {
                    val intent = Intent(activity, SplashActivity::class.java)
                    activity.startActivity(intent)
                }
            }
        }

        // The increment must come after the checks above; if it came first, they would see 1 and
        // treat every return to the foreground as an ordinary activity switch.
        AppState.adapterIndex++
    }

    override fun onActivityResumed(activity: Activity) {
        // Keeps a reference to the latest resumed activity in shared state.
        AppState.currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Each stop matches an earlier start, so the count reaches 0 only when no started activity
        // is left.
        AppState.adapterIndex--

        // Last started activity stopped: the app went to the background
        if (AppState.adapterIndex == 0) {
            if (activity is MainActivity) {
                MainActivity.skipStartTrack = true
            }

            // Stores the moment the app left the foreground; the next onActivityStarted measures
            // the time away from it.
            AppState.lastResumeTime = System.currentTimeMillis()

            if (AppState.lastShownTime > 0L) {
                val analytics = AnalyticsHelper
                val minutes = ceil((System.currentTimeMillis() - AppState.lastShownTime) / 1000f / 60f)
                analytics.logEventWithParam("time_inApp", "time_value_min", minutes.toInt().toString())
                // The same span is logged twice, rounded up to minutes and to seconds: 61 seconds
                // logs 2 minutes and 61 seconds.
                analytics.logEventWithParam("when_in", "countS", ceil((System.currentTimeMillis() - AppState.lastShownTime) / 1000f).toInt().toString())
            }

            AppState.inBackground = true
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
