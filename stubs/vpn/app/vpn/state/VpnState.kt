// Part of the small local replacement of the VPN core library (the tunnel itself is a stand-in).
package app.vpn.state

/** The order is part of the contract: the service reports a state as its ordinal. */
enum class VpnState {
    Idle, Connecting, Connected, Stopping, Stopped;

    val active: Boolean get() = this == Connecting || this == Connected
}
