/*
 * Observer that, for each value, logs a failed connect result, shows a short toast and resets the
 * connection state. It then tries an interstitial and re-enables the controls only if none was
 * shown.
 */
package app.splash;

import android.widget.Toast;

import app.analytics.AnalyticsHelper;

import com.smart.vpn.fast.proxy.ui.MainActivity;

import androidx.lifecycle.Observer;

public final class ConnectFailedCallback implements Observer<Integer> {
    public final MainActivity activity;

    public ConnectFailedCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onChanged(Integer num) {
        AnalyticsHelper analyticsHelper = AnalyticsHelper.INSTANCE;
        analyticsHelper.logEventWithParam("connect_result", "result", "fail");
        // A value of exactly 1 logs fail1; null or any other value, such as 2, logs fail2.
        analyticsHelper.logEventWithParam("link_count", "count", (num == null || num.intValue() != 1) ? "fail2" : "fail1");
        Toast.makeText(this.activity, "Connect failed, please try again!", 0).show();
        MainActivity mainActivity = this.activity;
        String str = MainActivity.fromSource;
        mainActivity.resetConnectState(0L);
        if (!this.activity.showInterstitial(true, true)) {
            this.activity.setControlsEnabled(true);
        }
    }
}
