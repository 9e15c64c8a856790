/*
 * Lists servers in a vertical RecyclerView whose ServiceAdapter reports picks through
 * ServiceSelectCallback. Loading starts from a ServiceListLoader posted to the list view, so it
 * runs on the main thread after onCreate returns. The view model's two LiveData streams feed
 * ServerListObserver instances told apart by the codes 0 and 1. The title bar's right icon asks
 * the view model to reload. Back, from the key or the title icon, logs an event and leaves
 * navigation to AppNavigator.
 */
package com.smart.vpn.fast.proxy.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsHelper
import app.nav.AppNavigator
import app.config.remote.dialog.LoadingDialog
import app.servicelist.ServiceAdapter
import app.splash.ServiceListLoader
import app.splash.ServiceSelectCallback
import app.ads.loading.ServiceListViewModel
import com.smart.vpn.fast.proxy.BaseActivity
import com.smart.vpn.fast.proxy.R
import unnamed.ServerListObserver

class ServiceListActivity : BaseActivity() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    private lateinit var serviceRv: RecyclerView
    lateinit var adapter: ServiceAdapter
    var loadingDialog: LoadingDialog? = null

    val viewModel: ServiceListViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(ServiceListViewModel::class.java)
    }

    /**
     * super is not called, so this activity does not finish itself here; AppNavigator.navigateBack
     * decides what happens.
     */
    override fun onBackPressed() {
        AnalyticsHelper.logEventWithParam("back_useful", "situation", "list")
        AppNavigator.navigateBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_list)
        // A loading dialog restored after a rotation is the one the next false dismisses.
        loadingDialog = supportFragmentManager.findFragmentByTag("LoadingDialog") as LoadingDialog?
        serviceRv = findViewById(R.id.rv_service_list)
        serviceRv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = ServiceAdapter()
        adapter.listener = ServiceSelectCallback(this)
        serviceRv.adapter = adapter
        serviceRv.post(ServiceListLoader(this))

        // A loaded list refreshes the rows and a failed one is told; the loading flag drives the dialog.
        viewModel.loadSuccess.observe(this, ServerListObserver(0, this))
        viewModel.loading.observe(this, ServerListObserver(1, this))

        AnalyticsHelper.logEvent("country_list")
        AnalyticsHelper.logEvent("kingdom_see")
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.iv_title_bar_left_icon -> {
                // The title icon reuses onBackPressed, so both ways back log the same analytics
                // event.
                onBackPressed()
            }

            R.id.iv_title_bar_right_icon -> {
                // A reload goes through the same view model streams, so the observers handle its
                // result and its loading state as on first load.
                viewModel.loadServiceTypes()
            }
        }
    }

    /**
     * A dialog already showing is kept, so one hide call dismisses it.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog()
                loadingDialog?.show(supportFragmentManager, "LoadingDialog")
            }
        } else {
            loadingDialog?.dismiss()
            // Clearing the field lets the next show create a new dialog instead of being skipped
            // by the null check.
            loadingDialog = null
        }
    }
}
