package unnamed

import androidx.lifecycle.Observer
import app.analytics.AnalyticsHelper
import app.config.remote.dialog.ChinaLimitDialog
import com.smart.vpn.fast.proxy.ui.MainActivity

// Shared observer for MainActivity; id selects the reaction.
public class MainObserver<T> (
  @JvmField val id: Int,
  @JvmField val target: Any
) : Observer<T> {
    public override fun onChanged(t: T) {
        when (id) {
            0 -> {
                // Logged as success on every change, whether the value is true or false.
                AnalyticsHelper.logEventWithParam("connect_result", "result", "success")
                val activity = target as MainActivity
                // Starts the VPN only when the value is true and the first animation has ended.
                if (t as Boolean && activity.connectionHelper.firstAnimationEnded) {
                    activity.connectionHelper.startVpn()
                }
            }
            1 -> {
                if (t as Boolean) {
                    // Each true value shows another dialog; false does nothing.
                    ChinaLimitDialog().show((target as MainActivity).supportFragmentManager, "ChinaLimitDialog")
                }
            }
            else -> throw NullPointerException()
        }
    }
}
