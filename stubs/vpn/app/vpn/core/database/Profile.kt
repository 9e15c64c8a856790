// Part of the small local replacement of the VPN core library (the tunnel itself is a stand-in).
package app.vpn.core.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class Profile {
    var id: Long = 0
    var name: String? = null
    var host: String = ""
    var remotePort: Int = 8388
    var password: String = ""
    var method: String = "aes-256-gcm"
    var userOrder: Long = 0
}

class ProfileDao internal constructor(private val db: SqlDb) {
    companion object {
        internal const val SCHEMA = "CREATE TABLE Profile (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, host TEXT NOT NULL, " +
            "remotePort INTEGER NOT NULL, password TEXT NOT NULL, method TEXT NOT NULL, userOrder INTEGER NOT NULL)"
    }

    /** MAX(userOrder) + 1, or null while there is no profile. */
    fun nextOrder(): Long? = db.db.query("SELECT MAX(userOrder) + 1 FROM Profile").use {
        if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else null
    }

    /** Inserts the profile (a new id when its id is 0) and returns the row id. */
    fun create(profile: Profile): Long = db.db.insert("Profile", SQLiteDatabase.CONFLICT_ABORT, ContentValues().apply {
        if (profile.id != 0L) put("id", profile.id)
        put("name", profile.name); put("host", profile.host); put("remotePort", profile.remotePort)
        put("password", profile.password); put("method", profile.method); put("userOrder", profile.userOrder)
    })

    fun get(id: Long): Profile? = db.db.query("SELECT * FROM Profile WHERE id = ?", arrayOf(id)).use { if (it.moveToFirst()) read(it) else null }

    private fun read(c: Cursor) = Profile().apply {
        fun col(n: String) = c.getColumnIndexOrThrow(n)
        id = c.getLong(col("id")); name = c.getString(col("name")); host = c.getString(col("host"))
        remotePort = c.getInt(col("remotePort")); password = c.getString(col("password"))
        method = c.getString(col("method")); userOrder = c.getLong(col("userOrder"))
    }
}
