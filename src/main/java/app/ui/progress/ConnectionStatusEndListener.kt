/*
 * Runs the status view's onStoppingEnd callback once the animator it is attached to ends. The
 * start, cancel and repeat callbacks do nothing.
 */
package app.ui.progress

import android.animation.Animator
import com.smart.vpn.fast.proxy.widget.ConnectionStatusView

class ConnectionStatusEndListener(private val statusView: ConnectionStatusView) :
    Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        statusView.onStoppingEnd.invoke()
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
