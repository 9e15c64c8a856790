// Part of the small local replacement of the VPN core library (the tunnel itself is a stand-in).
package app.vpn.core.aidl

import android.os.RemoteException

interface IVpnService {
    /** Ordinal of the service's current VpnState. */
    @get:Throws(RemoteException::class)
    val state: Int
}
