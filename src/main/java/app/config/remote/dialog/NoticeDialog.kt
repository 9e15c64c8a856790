/*
 * Shows a themed notice dialog whose text, button label and optional link come from mutable
 * constructor properties. Tapping the button opens the link in an external viewer when an app can
 * handle it, then dismisses the dialog whether or not a link was opened.
 */
package app.config.remote.dialog

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.smart.vpn.fast.proxy.R
import androidx.fragment.app.DialogFragment

class NoticeDialog(var message: String?, var buttonText: String?, var url: String?) : DialogFragment() {

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val context = this.context ?: throw IllegalStateException("Context cannot be null")
        val dialog = Dialog(context, R.style.Theme_SmartVpn_Dialog)
        dialog.setContentView(R.layout.dialog_notice)
        val message = dialog.findViewById<TextView>(R.id.tv_dialog_notice)
        message.text = this.message
        val ok = dialog.findViewById<TextView>(R.id.tv_dialog_notice_ok)
        // A null or empty buttonText falls back to the literal OK, e.g. "" shows OK while "Got it"
        // is kept.
        ok.text = if (buttonText.isNullOrEmpty()) "OK" else buttonText
        ok.setOnClickListener {
            url?.takeIf { it.isNotEmpty() }?.let {
                // If context is null at click time, the link is skipped but the dismiss below still
                // runs.
                val context = this@NoticeDialog.context ?: return@let
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(it)
                    // resolveActivity returns null when no installed app handles the URI, so the
                    // intent starts only when a handler exists; a malformed link or a failed start
                    // is caught and only printed.
                    if (null != intent.resolveActivity(context.packageManager)) {
                        context.startActivity(intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            dialog.dismiss()
        }
        // 设置对话框外部点击不关闭
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
