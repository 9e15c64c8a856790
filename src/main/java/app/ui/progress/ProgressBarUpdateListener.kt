/*
 * Pushes each frame's animated value into the status view's progress bar. The value must be an
 * Int, or the cast fails.
 */
package app.ui.progress

import android.animation.ValueAnimator
import com.smart.vpn.fast.proxy.widget.ConnectionStatusView

class ProgressBarUpdateListener(private val statusView: ConnectionStatusView) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        statusView.progressBar.progress = animation.animatedValue as Int
    }
}
