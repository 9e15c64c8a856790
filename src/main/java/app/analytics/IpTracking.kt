/*
 * Process-wide values held only in memory; all start empty except savedIp, which starts as null.
 */
package app.analytics

/**
 * The ip and country values last set as user properties. An ad keeps the VPN ip and country of
 * the moment it was loaded as its obtain ip and country.
 */
object IpTracking {
    var vpnIp = ""
    var country = ""
    var adObtainIp = ""
    var adObtainKingdom = ""
    var savedIp: String? = null
}
