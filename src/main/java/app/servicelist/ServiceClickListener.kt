/*
 * Handles taps on server rows by selecting that row's service in AppConfigRepository and telling
 * the adapter's listener whether the selection changed.
 */
package app.servicelist

import android.view.View
import app.config.remote.AppConfigRepository

class ServiceClickListener(val adapter:ServiceAdapter,val position: Int) :View.OnClickListener{
    override fun onClick(view: View?) {
        AppConfigRepository.freeServices?.get(position-1)?.let {node->
            val isService = AppConfigRepository.service != node
            AppConfigRepository.service = node
            adapter.listener?.onResult(isService)
        }

    }
}
