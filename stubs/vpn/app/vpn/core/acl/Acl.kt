// Part of the small local replacement of the VPN core library (the tunnel itself is a stand-in).
package app.vpn.core.acl

import android.content.Context
import app.vpn.core.Core
import java.io.File

class Acl {
    companion object {
        fun getFile(id: String, context: Context = Core.deviceStorage) = File(context.noBackupFilesDir, "$id.acl")
    }
}
