// Part of the small local replacement of the VPN core library (the tunnel itself is a stand-in).
package app.vpn.core.aidl

class TrafficStats(val txRate: Long = 0, val rxRate: Long = 0, val txTotal: Long = 0, val rxTotal: Long = 0)
