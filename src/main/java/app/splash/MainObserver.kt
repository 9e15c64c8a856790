/*
 * Hands each observed VpnState, with the activity given at construction, to
 * MainActivity.handleState.
 */
package app.splash

import androidx.lifecycle.Observer
import com.smart.vpn.fast.proxy.ui.MainActivity
import app.vpn.state.VpnState

/** Forwards each observed value to MainActivity.handleState. */
class MainObserver(private val activity: MainActivity) : Observer<VpnState> {
    override fun onChanged(value: VpnState) {
        MainActivity.handleState(activity, value)
    }
}
