/*
 * Handles taps on the smart-location row by clearing the selected service and reporting true only
 * if one had been selected.
 */
package app.servicelist

import android.view.View
import app.config.remote.AppConfigRepository

class SmartLocationClickListener(val adapter:ServiceAdapter) :View.OnClickListener{
    override fun onClick(view: View?) {
        val isService =AppConfigRepository.service != null
        AppConfigRepository.service = null
        adapter.listener?.onResult(isService)
    }
}
