package app.config.remote.dialog

import android.view.View

internal class DismissOnClick(private val fragment: ParseSuccessDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // Passes false for both flags, the same call ConfirmClick makes after its callback.
        fragment.dismiss()
    }
}
