/*
 * When the animator ends, this listener marks the status view's animation as finished and then
 * runs its onFirstAnimationEnd callback. The start, cancel and repeat callbacks do nothing.
 */
package app.ui.progress

import android.animation.Animator
import com.smart.vpn.fast.proxy.widget.ConnectionStatusView

class ConnectionEndAnimatorListener(private val statusView: ConnectionStatusView) :
    Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        statusView.animationFinished = true
        statusView.onFirstAnimationEnd.invoke()
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
