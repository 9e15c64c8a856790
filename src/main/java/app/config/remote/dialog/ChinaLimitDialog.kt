/*
 * Builds a themed dialog from dialog_china_limit whose OK view dismisses it; taps outside the
 * window don't close it.
 */
package app.config.remote.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.smart.vpn.fast.proxy.R
import androidx.fragment.app.DialogFragment

class ChinaLimitDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws IllegalStateException when context is null, so no dialog is built without a context.
        val context = this.context ?: throw IllegalStateException("Context cannot be null")
        val dialog = Dialog(context, R.style.Theme_SmartVpn_Dialog)
        dialog.setContentView(R.layout.dialog_china_limit)
        dialog.findViewById<View>(R.id.tv_dialog_china_limit_ok).setOnClickListener {
            dialog.dismiss()

        }
        // 设置对话框外部点击不关闭
        dialog.setCanceledOnTouchOutside(false)
        // Only outside touches are disabled; isCancelable keeps its default, so the back key can
        // still cancel the dialog.
        return dialog
    }
}
