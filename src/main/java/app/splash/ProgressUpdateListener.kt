/*
 * Copies each animated value onto the splash progress bar; the animator must produce Int values or
 * the cast throws.
 */
package app.splash

import android.animation.ValueAnimator
import com.smart.vpn.fast.proxy.ui.SplashActivity

class ProgressUpdateListener(private val splashActivity: SplashActivity) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        splashActivity.progress.progress = animation.animatedValue as Int
    }
}
