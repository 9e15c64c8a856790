/*
 * Lets a no-argument callback finish the given download activity.
 */
package app.splash

import com.smart.vpn.fast.proxy.ui.DownloadVideoActivity

/** Closes the activity. */
class FinishActivityAction(private val activity: DownloadVideoActivity) : () -> Unit {
    override fun invoke() { activity.finish() }
}
