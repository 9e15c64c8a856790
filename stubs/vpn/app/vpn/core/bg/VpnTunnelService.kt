// Part of the small local replacement of the VPN core library (the tunnel itself is a stand-in).
package app.vpn.core.bg

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import app.vpn.core.aidl.VpnConnection
import app.vpn.core.preference.DataStore
import app.vpn.state.VpnState
import com.github.shadowsocks.database.PrivateDatabase
import java.util.concurrent.CopyOnWriteArrayList

/** Stand-in tunnel: opens no interface and carries no traffic; it only walks through the states. */
class VpnTunnelService : VpnService() {
    companion object {
        const val ACTION_BIND = "app.vpn.core.SERVICE"
        const val ACTION_CLOSE = "app.vpn.core.CLOSE"
        @Volatile var state = VpnState.Idle
            internal set
        internal val connections = CopyOnWriteArrayList<VpnConnection>()
    }

    private var receiverRegistered = false
    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) { stop(); stopSelf() }
    }

    private fun report(state: VpnState, profileName: String? = null, msg: String? = null) {
        Companion.state = state
        val tell = { for (c in connections) c.callback?.stateChanged(state, profileName, msg) }
        if (Looper.myLooper() == Looper.getMainLooper()) tell() else Handler(Looper.getMainLooper()).post(tell)
    }

    private fun stop() { report(VpnState.Stopping); report(VpnState.Stopped) }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!receiverRegistered) {
            ContextCompat.registerReceiver(this, closeReceiver, IntentFilter(ACTION_CLOSE), ContextCompat.RECEIVER_NOT_EXPORTED)
            receiverRegistered = true
        }
        if (state.active) stop() // a restart switches to the newly saved profile
        report(VpnState.Connecting)
        val profile = PrivateDatabase.profileDao.get(DataStore.profileId)
        if (profile == null) {
            report(VpnState.Stopped, msg = "no profile")
            stopSelf()
        } else report(VpnState.Connected, profile.name)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? = if (intent.action == ACTION_BIND) Binder() else super.onBind(intent)

    override fun onDestroy() {
        if (receiverRegistered) unregisterReceiver(closeReceiver)
        receiverRegistered = false
        super.onDestroy()
    }
}
