package com.smart.vpn.fast.proxy.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import app.ui.progress.CircularProgressView
import app.ui.progress.ConnectionEndAnimatorListener
import app.ui.progress.ConnectionProgressUpdateListener
import app.ui.progress.ConnectionStatusEndListener
import app.ui.progress.ProgressBarUpdateListener
import app.util.AdUtils
import com.airbnb.lottie.LottieAnimationView
import com.smart.vpn.fast.proxy.R

/**
 * VPN connection status indicator.
 *
 * Children are centered in this FrameLayout (gravity=center):
 *   - [imageView] and [backgroundIv]: status icon (`ic_connected` /
 *     `ic_un_connect`) and its background, shown while not connected or connected.
 *   - [lottieView] + [progressBar]: shown while connecting or stopping. The
 *     lottie animation loops, the progress bar fills 0→900/1000 while
 *     connecting and runs back 1000→0 while stopping.
 *
 * Public state surface:
 *   - [state]: status code, setting it triggers the corresponding transition.
 *   - [onFirstAnimationEnd] / [onLastAnimationEnd] / [onStoppingEnd]: hooks
 *     fired when the animations end.
 */
class ConnectionStatusView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    lateinit var backgroundIv: ImageView
    lateinit var progressBar: CircularProgressView
    lateinit var lottieView: LottieAnimationView
    lateinit var imageView: ImageView

    @JvmField
    var onFirstAnimationEnd: () -> Unit = {}
    @JvmField
    var onLastAnimationEnd: () -> Unit = {}
    @JvmField
    var onStoppingEnd: () -> Unit = {}

    @JvmField
    var animationFinished: Boolean = false

    /** The progress animator of the latest connecting or stopping pass. */
    private var progressAnimator: Animator? = null

    /** Status code: 1 idle, 2 connecting, 3 connected, 4 disconnecting. */
    var state: Int = 1
        set(value) {
            // Setting the same code again returns here, so a running animation is not restarted by
            // repeated updates.
            if (field == value) return
            field = value
            // Entering the connecting state restarts the progress from 0.
            if (value == 2) {
                // The setter can run before the first connecting pass has created the bar. On
                // later passes, this reset is the only thing that starts the bar again from 0,
                // because showConnectingState reuses the existing bar with its old progress.
                if (this::progressBar.isInitialized) progressBar.progress = 0
                animationFinished = false
            }
            refreshState()
        }

    init {
        // The default value 1 never goes through the setter, so the idle image has to be built
        // here.
        refreshState()
    }

    /**
     * Only the one-argument overload is overridden. super.addView gives the child default
     * FrameLayout params, which is what makes the cast safe.
     */
    override fun addView(child: View?) {
        super.addView(child)
        if (child != null) {
            (child.layoutParams as LayoutParams).gravity = Gravity.CENTER
        }
    }

    fun setOnFirstAnimationEndListener(listener: () -> Unit) {
        onFirstAnimationEnd = listener
    }

    fun setOnLastAnimationEndListener(listener: () -> Unit) {
        onLastAnimationEnd = listener
    }

    fun setOnStoppingEndListener(listener: () -> Unit) {
        onStoppingEnd = listener
    }

    // ---- presentation methods ----

    fun showConnectingState(animated: Boolean) {
        // Children are created once and cached. Each pass detaches them all and re-adds only the
        // ones for this state.
        removeAllViews()
        val ctx = context
        if (!this::lottieView.isInitialized) {
            // The view is added before its layoutParams are touched, because they are null until
            // addView assigns them.
            lottieView = LottieAnimationView(ctx).also { addView(it) }
            // 160dp plus 10dp margins on each side gives 180dp, the size of the progress bar
            // around it.
            lottieView.layoutParams.height = AdUtils.dpToPx(160).toInt()
            lottieView.layoutParams.width  = AdUtils.dpToPx(160).toInt()
            (lottieView.layoutParams as LayoutParams).setMargins(
                AdUtils.dpToPx(10).toInt(), AdUtils.dpToPx(10).toInt(),
                AdUtils.dpToPx(10).toInt(), AdUtils.dpToPx(10).toInt()
            )
            lottieView.setAnimation("anim_connecting.json")
            lottieView.setRepeatCount(ValueAnimator.INFINITE)
            lottieView.playAnimation()
        } else {
            addView(lottieView)
        }
        if (!this::progressBar.isInitialized) {
            // Added after the lottie view, so the bar is drawn on top of it.
            progressBar = CircularProgressView(ctx).also { addView(it) }
            progressBar.layoutParams.width  = AdUtils.dpToPx(180).toInt()
            progressBar.layoutParams.height = AdUtils.dpToPx(180).toInt()
            // This only applies when the bar is first created. Later passes keep whatever progress
            // the bar already has.
            progressBar.progress = if (animated) 0 else 1000
        } else {
            addView(progressBar)
        }

        // An earlier pass's animator is stopped, its listeners removed first so that its end hook
        // does not fire for a state already left.
        progressAnimator?.removeAllListeners()
        progressAnimator?.cancel()
        if (animated) {
            if (this::progressBar.isInitialized) {
                // The animation stops at 900 of 1000, and animateProgressComplete fills in the
                // remainder.
                val animator = ObjectAnimator.ofInt(0, 900)
                animator.duration = 5000L
                animator.interpolator = AccelerateDecelerateInterpolator()
                animator.addUpdateListener(ProgressBarUpdateListener(this))
                animator.addListener(ConnectionEndAnimatorListener(this))
                animator.start()
                progressAnimator = animator
            }
        } else {
            // Stopping: run the progress back from full to empty.
            if (this::progressBar.isInitialized) {
                val animator = ObjectAnimator.ofInt(1000, 0)
                animator.duration = 1000L
                animator.interpolator = AccelerateDecelerateInterpolator()
                animator.addUpdateListener(ConnectionProgressUpdateListener(this))
                animator.addListener(ConnectionStatusEndListener(this))
                animator.start()
                progressAnimator = animator
            }
        }
    }

    fun animateProgressComplete() {
        if (!this::progressBar.isInitialized) return
        // It starts from the current value so the bar does not jump. For example, from 900 it runs
        // 900→1000 in 1000ms.
        val animator = ObjectAnimator.ofInt(progressBar.progress, 1000)
        animator.duration = 1000L
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { progressBar.progress = it.animatedValue as Int }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            // Android also calls onAnimationEnd after a cancel, so the hook fires in that case
            // too.
            override fun onAnimationEnd(animation: Animator) { onLastAnimationEnd() }
        })
        animator.start()
    }

    fun showConnectionImage(connected: Boolean) {
        removeAllViews()
        // The background is added first, so the icon is drawn on top of it.
        if (!this::backgroundIv.isInitialized) {
            backgroundIv = ImageView(context).also { addView(it) }
            backgroundIv.layoutParams.height = AdUtils.dpToPx(180).toInt()
            backgroundIv.layoutParams.width  = AdUtils.dpToPx(180).toInt()
        } else {
            addView(backgroundIv)
        }
        if (!this::imageView.isInitialized) {
            imageView = ImageView(context).also { addView(it) }
            imageView.layoutParams.height = AdUtils.dpToPx(160).toInt()
            imageView.layoutParams.width  = AdUtils.dpToPx(160).toInt()
            (imageView.layoutParams as LayoutParams).setMargins(
                AdUtils.dpToPx(10).toInt(), AdUtils.dpToPx(10).toInt(),
                AdUtils.dpToPx(10).toInt(), AdUtils.dpToPx(10).toInt()
            )
        } else {
            addView(imageView)
        }
        imageView.setImageResource(
            if (connected) R.drawable.ic_connected else R.drawable.ic_un_connect
        )
        backgroundIv.setImageResource(
            if (connected) R.drawable.bg_connected else R.drawable.bg_un_connect
        )
    }

    // ---- dispatcher ----

    fun refreshState() {
        // Any other code matches no branch and leaves the current children as they are.
        when (state) {
            1 -> showConnectionImage(false)                 // IDLE
            2 -> showConnectingState(true)                  // CONNECTING
            3 -> showConnectionImage(true)                  // CONNECTED
            4 -> showConnectingState(false)                 // DISCONNECTING
        }
    }
}
