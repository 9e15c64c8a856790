/*
 * Handles the outcome of a service choice. When changed is true, it logs the selected service's
 * country code under two analytics events, falling back to "smart", and sets the activity result
 * to OK. The activity is finished in both cases.
 */
package app.splash;

import app.config.remote.AppConfigRepository;
import app.analytics.AnalyticsHelper;
import app.servicelist.BooleanCallback;

import com.smart.vpn.fast.proxy.model.Service;
import com.smart.vpn.fast.proxy.ui.ServiceListActivity;

public final class ServiceSelectCallback implements BooleanCallback {
    public final ServiceListActivity activity;

    public ServiceSelectCallback(ServiceListActivity serviceListActivity) {
        this.activity = serviceListActivity;
    }

    @Override
    public void onResult(boolean changed) {
        if (changed) {
            AnalyticsHelper analyticsHelper = AnalyticsHelper.INSTANCE;
            AppConfigRepository repository = AppConfigRepository.INSTANCE;
            Service service = AppConfigRepository.service;
            String str = "smart";
            String countryCode;
            // Example: with no selected service, or one whose country code is null, the type is
            // logged as smart.
            if (service == null || (countryCode = service.getCountryCode()) == null) {
                countryCode = "smart";
            }
            analyticsHelper.logEventWithParam("country_select", "type", countryCode);
            Service service2 = AppConfigRepository.service;
            if (service2 != null) {
                String countryCode2 = service2.getCountryCode();
                if (countryCode2 != null) {
                    str = countryCode2;
                }
            }
            analyticsHelper.logEventWithParam("kingdom_choose", "kind", str);
            // -1 is Activity.RESULT_OK, so the caller sees a successful result only when changed
            // is true.
            this.activity.setResult(-1);
        }
        this.activity.finish();
    }
}
