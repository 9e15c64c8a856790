package app.config.remote.dialog

import android.app.Dialog
import android.os.Bundle
import com.smart.vpn.fast.proxy.R
import k.m.b.l_2

class LoadingDialog : l_2() {

    override fun K(savedInstanceState: Bundle?) {
        super.K(savedInstanceState)
        // Clears f0, and calls setCancelable(false) on k0 only when k0 is already non-null, hence
        // the safe call.
        this.f0 = false
        this.k0?.setCancelable(false)
    }

    override fun x0(savedInstanceState: Bundle?): Dialog {
        val context = this.l() ?: throw IllegalStateException("Context cannot be null")
        val dialog = Dialog(context, R.style.Theme_SmartVpn_Dialog)
        dialog.setContentView(R.layout.dialog_loading)

        return dialog
    }
}
