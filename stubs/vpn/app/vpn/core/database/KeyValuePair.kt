// Part of the small local replacement of the VPN core library (the tunnel itself is a stand-in).
package app.vpn.core.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/** One typed value, kept in its string form next to its type. */
class KeyValuePair(var key: String = "") {
    companion object {
        const val TYPE_UNINITIALIZED = 0
        const val TYPE_BOOLEAN = 1
        const val TYPE_LONG = 2
        const val TYPE_STRING = 3
    }

    var valueType = TYPE_UNINITIALIZED
    var value = ""

    val boolean: Boolean? get() = if (valueType == TYPE_BOOLEAN) value.toBoolean() else null
    val long: Long? get() = if (valueType == TYPE_LONG) value.toLong() else null
    val string: String? get() = if (valueType == TYPE_STRING) value else null

    fun put(value: Boolean) = set(TYPE_BOOLEAN, value.toString())
    fun put(value: Long) = set(TYPE_LONG, value.toString())
    fun put(value: String) = set(TYPE_STRING, value)
    private fun set(type: Int, value: String): KeyValuePair { valueType = type; this.value = value; return this }

    class Dao internal constructor(private val db: SqlDb) {
        fun put(pair: KeyValuePair): Long = db.db.insert("KeyValuePair", SQLiteDatabase.CONFLICT_REPLACE, ContentValues().apply {
            put("key", pair.key); put("valueType", pair.valueType); put("value", pair.value)
        })

        fun get(key: String): KeyValuePair? = db.db.query("SELECT valueType, value FROM KeyValuePair WHERE key = ?", arrayOf(key)).use {
            if (it.moveToFirst()) KeyValuePair(key).set(it.getInt(0), it.getString(1)) else null
        }
    }
}
