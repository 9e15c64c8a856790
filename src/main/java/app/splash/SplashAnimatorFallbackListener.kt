package app.splash

import android.animation.Animator
import com.smart.vpn.fast.proxy.ui.SplashActivity

/**
 * Same behaviour as SplashAnimatorListener: only the end of the animation matters.
 */
class SplashAnimatorFallbackListener(private val splashActivity: SplashActivity) :
    Animator.AnimatorListener {
    /**
     * Also reached after cancel, since cancel is followed by onAnimationEnd.
     */
    override fun onAnimationEnd(animation: Animator) {
        SplashActivity.proceed(splashActivity)
    }

    override fun onAnimationStart(animation: Animator) {
        // No action needed when animation starts
    }

    override fun onAnimationCancel(animation: Animator) {
        // No action needed when animation is cancelled
    }

    override fun onAnimationRepeat(animation: Animator) {
        // No action needed when animation repeats
    }
}
