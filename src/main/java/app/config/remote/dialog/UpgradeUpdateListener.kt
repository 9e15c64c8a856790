/*
 * Handles the upgrade button of UpgradeDialog. It logs the choice, opens the app's store listing
 * and closes the dialog unless the update is forced.
 */
package app.config.remote.dialog

import android.content.Intent
import android.net.Uri
import android.view.View
import app.analytics.AnalyticsHelper

internal class UpgradeUpdateListener(private val dialog: UpgradeDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // 用户点击升级埋点
        AnalyticsHelper.logEventWithParam("update_popup", "result", "update")
        // The store app when one resolves, else the store's web page, else nothing opens.
        val context = view.context
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        if (intent.resolveActivity(context.packageManager) == null) {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName))
        }
        // startActivity throws when no activity handles the intent. This check means a device with
        // neither a store app nor a browser only logs the click.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
        // A forced update keeps the dialog up, so the app stays blocked until it is updated.
        if (!dialog.forceUpdate) {
            dialog.dismiss()
        }
    }
}
