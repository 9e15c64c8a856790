// Part of the small local replacement of the VPN core library (the tunnel itself is a stand-in).
package com.github.shadowsocks.database

import app.vpn.core.database.ProfileDao
import app.vpn.core.database.SqlDb

/** Profiles, in their own database, profile.db. */
object PrivateDatabase {
    /**
     * Unlike the shadowsocks PrivateDatabase, a Room database that also has a KeyValuePair table,
     * this holds only the profile table.
     */
    val profileDao = ProfileDao(SqlDb("profile.db", ProfileDao.SCHEMA))
}
