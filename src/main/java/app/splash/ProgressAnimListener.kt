package app.splash

import android.animation.ValueAnimator
import com.smart.vpn.fast.proxy.ui.SplashActivity

/** Sets the splash progress bar to the animator's current value. */
class ProgressAnimListener(private val activity: SplashActivity) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast assumes an int-valued animator. Float values would throw ClassCastException.
        activity.progress.progress = (animation.animatedValue as Int)
    }
}
