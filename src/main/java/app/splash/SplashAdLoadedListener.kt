/*
 * Watches an ad-loaded value; when it becomes true while the splash animator is still running, the
 * slow progress is replaced by a 500 ms run to 1000. SplashAnimatorListener then calls
 * SplashActivity.proceed when that run ends.
 */
package app.splash

import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import com.smart.vpn.fast.proxy.ui.SplashActivity
import androidx.lifecycle.Observer

class SplashAdLoadedListener<T>(private val splashActivity: SplashActivity) :
    Observer<T> {
    override fun onChanged(data: T) {
        // The observed value must be a Boolean; anything else makes this cast throw.
        val adLoaded = data as Boolean
        val animator = splashActivity.animator
        if (animator == null || !adLoaded || !animator.isRunning) {
            return
        }

        val runningAnimator = splashActivity.animator
        runningAnimator?.pause()
        // Clearing the animator makes later emissions stop at the null check, so the speed-up runs
        // only once for each splash animator.
        splashActivity.animator = null

        // Finish the progress bar quickly once the ad is ready
        val animator1 = ValueAnimator.ofInt(splashActivity.progress.progress, 1000).apply {
            duration = 500
            addUpdateListener(ProgressAnimListener(splashActivity))
            interpolator = AccelerateDecelerateInterpolator()
            addListener(SplashAnimatorListener(splashActivity))
        }

        animator1.start()
    }
}
