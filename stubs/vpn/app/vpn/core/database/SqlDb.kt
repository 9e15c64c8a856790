// Part of the small local replacement of the VPN core library (the tunnel itself is a stand-in).
package app.vpn.core.database

import android.app.Application
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.vpn.core.Core

/** One SQLite file in Core.deviceStorage, opened through androidx.sqlite; reopened when Core.app changes. */
internal class SqlDb(private val name: String, private vararg val schema: String) {
    private var app: Application? = null
    private var helper: SupportSQLiteOpenHelper? = null

    val db: SupportSQLiteDatabase
        @Synchronized get() {
            if (app !== Core.app) {
                runCatching { helper?.close() }
                app = Core.app
                helper = FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(Core.deviceStorage)
                    .name(name).callback(object : SupportSQLiteOpenHelper.Callback(1) {
                        override fun onCreate(db: SupportSQLiteDatabase) = schema.forEach(db::execSQL)
                        override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                    }).build())
            }
            return helper!!.writableDatabase
        }
}
