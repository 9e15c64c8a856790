/*
 * Shows a dialog that loads a native ad into its container view and offers close and download
 * actions. Close only dismisses, while download runs the optional onDownload callback and then
 * dismisses, through the DismissOnClick and ConfirmClick listeners, which each hold this fragment.
 */
package app.config.remote.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import app.util.AdUtils
import com.smart.vpn.fast.proxy.R
import androidx.fragment.app.DialogFragment

class ParseSuccessDialog(val onDownload: (() -> Unit)?) : DialogFragment() {
    /**
     * Assigned only inside onCreateDialog. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var container: View

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val context = this.context ?: throw IllegalStateException("Context cannot be null")
        val dialog = Dialog(context, R.style.Theme_SmartVpn_Dialog)
        dialog.setContentView(R.layout.dialog_parse_success)
        // 设置对话框外部点击不关闭
        dialog.setCanceledOnTouchOutside(false)

        container = dialog.findViewById(R.id.container)
        // container must be assigned on the previous line before this call, because the ad is
        // loaded into it; slot 4 is passed to nativeAdSlot as is.
        AdUtils.loadNativeAd(container, AdUtils.nativeAdSlot(4))

        // 关闭对话框
        dialog.findViewById<View>(R.id.close).setOnClickListener(DismissOnClick(this))
        dialog.findViewById<View>(R.id.download).setOnClickListener(ConfirmClick(this))

        return dialog
    }
}
