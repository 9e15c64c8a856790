/*
 * Runnable that, on each run, shows the no_updates string resource as a short toast (duration 0)
 * over the held MainActivity.
 */
package app.splash;

import android.widget.Toast;

import com.smart.vpn.fast.proxy.R;
import com.smart.vpn.fast.proxy.ui.MainActivity;

public final class NoUpdatesToast implements Runnable {
    public final MainActivity activity;

    public NoUpdatesToast(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        Toast.makeText(this.activity, R.string.no_updates, 0).show();
    }
}
