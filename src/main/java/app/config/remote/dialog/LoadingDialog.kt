package app.config.remote.dialog

import android.app.Dialog
import android.os.Bundle
import com.smart.vpn.fast.proxy.R
import androidx.fragment.app.DialogFragment

class LoadingDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears isCancelable, and calls setCancelable(false) on dialog only when it is already
        // non-null, hence the safe call.
        this.isCancelable = false
        this.dialog?.setCancelable(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = this.context ?: throw IllegalStateException("Context cannot be null")
        val dialog = Dialog(context, R.style.Theme_SmartVpn_Dialog)
        dialog.setContentView(R.layout.dialog_loading)

        return dialog
    }
}
