package app.config.remote.dialog

import android.view.View
import app.analytics.AnalyticsHelper

internal class UpgradeCloseListener(private val dialog: UpgradeDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // 用户关闭升级弹窗埋点
        AnalyticsHelper.logEventWithParam("update_popup", "result", "close")
        // The event is logged before dismiss, once per click.
        dialog.dismiss()
    }
}
