package app.splash

import android.animation.Animator
import com.smart.vpn.fast.proxy.ui.SplashActivity

/**
 * Listens to the splash progress animation and calls proceed once it ends.
 */
class SplashAnimatorListener(private val splashActivity: SplashActivity) :
    Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        // No action needed when animation starts
    }

    /**
     * Cancelling an animator also fires onAnimationEnd, so proceed runs after a cancel too.
     */
    override fun onAnimationEnd(animation: Animator) {
        SplashActivity.proceed(splashActivity)
    }

    override fun onAnimationCancel(animation: Animator) {
        // No action needed when animation is cancelled
    }

    override fun onAnimationRepeat(animation: Animator) {
        // No action needed when animation repeats
    }
}
