/*
 * Shows a short toast through the application context, so it can be called without an activity at
 * hand.
 */
package common.network

import android.widget.Toast
import com.smart.vpn.fast.proxy.App

object NetStateHelper {

    /** Tells the user that no network is available. */
    fun onNoNetwork() {
        Toast.makeText(App.getApplicationInstance(), "No available network!", Toast.LENGTH_SHORT).show()
    }
}
