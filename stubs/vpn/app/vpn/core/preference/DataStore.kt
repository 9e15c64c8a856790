// Part of the small local replacement of the VPN core library (the tunnel itself is a stand-in).
package app.vpn.core.preference

import app.vpn.core.database.PublicStore

object DataStore {
    val publicStore = PublicStore()
    val directBootAware: Boolean get() = publicStore.getBoolean("directBootAware") ?: false
    var profileId: Long
        get() = publicStore.getLong("profileId") ?: 0
        set(value) = publicStore.putLong("profileId", value)
}
