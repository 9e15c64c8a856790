/*
 * Runnable that asks the activity's view model to load service types, but only while
 * AppConfigRepository.serviceType is still null. Once that field is set, repeated runs do nothing.
 */
package app.splash;

import app.config.remote.AppConfigRepository;
import app.ads.loading.ServiceListViewModel;

import com.smart.vpn.fast.proxy.ui.ServiceListActivity;

import java.util.Objects;

public final class ServiceListLoader implements Runnable {
    public final ServiceListActivity activity;

    public ServiceListLoader(ServiceListActivity serviceListActivity) {
        this.activity = serviceListActivity;
    }

    @Override
    public final void run() {
        ServiceListActivity serviceListActivity = this.activity;
        int i2 = ServiceListActivity.DEFAULT_CODE;
        ServiceListViewModel viewModel = serviceListActivity.getViewModel();
        // Throws NullPointerException if the activity has no view model yet.
        Objects.requireNonNull(viewModel);
        AppConfigRepository repository = AppConfigRepository.INSTANCE;
        if (AppConfigRepository.serviceType == null) {
            viewModel.loadServiceTypes();
        }
    }
}
