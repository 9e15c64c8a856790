package app.config.remote.dialog

import android.view.View

internal class DismissOnClick(private val fragment: ParseSuccessDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // The same dismiss ConfirmClick makes after its callback.
        fragment.dismiss()
    }
}
