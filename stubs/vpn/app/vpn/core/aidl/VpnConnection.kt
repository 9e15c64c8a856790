// Part of the small local replacement of the VPN core library (the tunnel itself is a stand-in).
package app.vpn.core.aidl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.vpn.core.bg.VpnTunnelService
import app.vpn.state.VpnState

/** The tunnel service runs in this process, so state comes from its companion, never from the binder. */
class VpnConnection(private val listenForDeath: Boolean = false) : ServiceConnection {
    interface Callback {
        fun stateChanged(state: VpnState, profileName: String?, msg: String?)
        fun trafficUpdated(profileId: Long, stats: TrafficStats)
        fun trafficPersisted(profileId: Long)
        fun onServiceConnected(service: IVpnService)
        fun onServiceDisconnected()
        fun onBinderDied()
    }

    internal var callback: Callback? = null
        private set
    private var bound = false

    fun connect(context: Context, callback: Callback) {
        if (this.callback != null) return
        this.callback = callback
        VpnTunnelService.connections += this
        bound = context.bindService(Intent(context, VpnTunnelService::class.java).setAction(VpnTunnelService.ACTION_BIND),
            this, Context.BIND_AUTO_CREATE)
    }

    fun disconnect(context: Context) {
        VpnTunnelService.connections -= this
        if (bound) try { context.unbindService(this) } catch (_: IllegalArgumentException) { }
        bound = false
        callback = null
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        callback?.onServiceConnected(object : IVpnService {
            override val state get() = VpnTunnelService.state.ordinal
        })
    }

    override fun onServiceDisconnected(name: ComponentName?) { callback?.onServiceDisconnected() }

    override fun onBindingDied(name: ComponentName?) { if (listenForDeath) callback?.onBinderDied() }
}
