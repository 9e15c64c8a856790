package app.config.remote.dialog

import android.view.View

internal class ConfirmClick(private val fragment: ParseSuccessDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // Runs the callback before dismiss. A null onDownload is skipped and dismiss still runs.
        fragment.onDownload?.invoke()
        fragment.dismiss()
    }
}
