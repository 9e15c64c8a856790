package app.splash

import app.config.remote.dialog.ParseSuccessDialog
import com.smart.vpn.fast.proxy.ui.DownloadVideoActivity

/**
 * Callback handed to AdManager after a successful parse. Re-enables the download
 * button and opens the ParseSuccessDialog wrapping a StartDownloadAction.
 */
class ParseSuccessAction(private val activity: DownloadVideoActivity) : () -> Unit {
    override fun invoke() {
        // On the ad path this is the only place the button is re-enabled after parsing.
        activity.downloadBtn.isEnabled = true
        val dialog = ParseSuccessDialog(StartDownloadAction(activity))
        dialog.show(activity.supportFragmentManager, "ParseSuccess")
    }
}
