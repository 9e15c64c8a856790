/*
 * Shows an upgrade prompt with the given release text and an update button handled by
 * UpgradeUpdateListener. When forceUpdate is set, the close icon is hidden, so the update button
 * is the only action wired here.
 */
package app.config.remote.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.smart.vpn.fast.proxy.R
import androidx.fragment.app.DialogFragment

class UpgradeDialog(var content: String?, var forceUpdate: Boolean) : DialogFragment() {
    /**
     * Assigned only inside onCreateDialog. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var contentTv: TextView

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val context = this.context ?: throw IllegalStateException("Context cannot be null")
        val dialog = Dialog(context, R.style.Theme_SmartVpn_Dialog)
        dialog.setContentView(R.layout.dialog_upgrade)

        // 版本升级内容
        contentTv = dialog.findViewById(R.id.tv_upgrade_dialog_content)
        contentTv.text = content
        // 关闭对话框
        dialog.findViewById<View>(R.id.iv_dialog_upgrade_close).apply {
            // With forceUpdate true the close view is GONE, so its UpgradeCloseListener, which
            // logs a close event and dismisses, can't be tapped; with false it shows and works.
            visibility = if (forceUpdate)
                View.GONE
            else
                View.VISIBLE
        }.setOnClickListener(UpgradeCloseListener(this))

        // 升级按钮
        dialog.findViewById<View>(R.id.tv_dialog_upgrade_update).setOnClickListener(
            UpgradeUpdateListener(
                this
            )
        )
        // 设置对话框外部点击不关闭
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
