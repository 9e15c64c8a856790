// Part of the small local replacement of the VPN core library (the tunnel itself is a stand-in).
package app.vpn.core.database

/** Key-value store in its own database, config.db. */
class PublicStore {
    val kvPairDao = KeyValuePair.Dao(SqlDb("config.db",
        "CREATE TABLE KeyValuePair (key TEXT NOT NULL PRIMARY KEY, valueType INTEGER NOT NULL, value TEXT NOT NULL)"))

    fun getLong(key: String) = kvPairDao.get(key)?.long
    fun putLong(key: String, value: Long) { kvPairDao.put(KeyValuePair(key).put(value)); notifyChanged(key) }
    fun getBoolean(key: String) = kvPairDao.get(key)?.boolean

    /** Nothing in the stand-in listens for changes, so there is no one to tell. */
    fun notifyChanged(key: String) {}
}
