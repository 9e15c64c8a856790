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
        // Only ids 0 to 2 are valid; any other id throws.
        when (id) {
            0 -> {
                val activity = target as MainActivity
                // A null value counts as not connected.
                if (MainActivity.getViewModel(activity).connected.value == true) {
                    MainActivity.getConnectionHelper(activity).resume()
                }
            }
            1 -> (target as MainActivity).launcher.launch(null, null)
            2 -> {
                val bundle = Bundle()
                // The connect count is sent as a string.
                bundle.putString("countM", MainActivity.getViewModel(target as MainActivity).getConnectCount().toString())
                bundle.putString("situation", ModeStore.situation)
                // The event is logged before the no-network handling runs.
                AnalyticsHelper.logBundle("unnet", bundle)
                NetStateHelper.onNoNetwork()
            }
            else -> throw NullPointerException()
        }
    }
}
