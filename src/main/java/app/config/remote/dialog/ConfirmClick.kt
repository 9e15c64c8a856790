package app.config.remote.dialog

import android.view.View

internal class ConfirmClick(private val fragment: ParseSuccessDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // Runs the callback before w0. A null onDownload is skipped and w0 still runs.
        fragment.onDownload?.invoke()
        fragment.w0(false,false)
    }
}
