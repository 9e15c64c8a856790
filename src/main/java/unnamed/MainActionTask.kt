/*
 * Runs one of three MainActivity actions chosen by id: starting the VPN while a connection is
 * pending, launching the permission request, or logging an offline event and then notifying the
 * network helper. Any other id throws.
 */
package unnamed

import android.os.Bundle
import app.analytics.AnalyticsHelper
import app.prefs.ModeStore
import com.smart.vpn.fast.proxy.ui.MainActivity
import common.network.NetStateHelper

// Shared action for MainActivity; id selects the action.
public class MainActionTask (
  @JvmField val id: Int,
  @JvmField val target: Any
) : Function0<Unit> {
    public override fun invoke() {
        when (id) {
            0 -> {
                val activity = target as MainActivity
                // Comparing with true treats a null LiveData value as not connecting.
                if (activity.viewModel.connectingLiveData.value == true) {
                    activity.connectionHelper.startVpn()
                }
            }
            // The launcher takes no input here, so null is passed.
            1 -> (target as MainActivity).permissionLauncher.launch(null)
            2 -> {
                val bundle = Bundle()
                // The elapsed minutes are sent as a string.
                bundle.putString("countM", (target as MainActivity).viewModel.getElapsedMinutes().toString())
                bundle.putString("situation", ModeStore.mode)
                AnalyticsHelper.logEventWithParams("unnet", bundle)
                // The event is logged before the network helper reacts.
                NetStateHelper.onNoNetwork()
            }
            else -> throw NullPointerException()
        }
    }
}
