// Part of the small local replacement of the VPN core library (the tunnel itself is a stand-in).
package app.vpn.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.activity.result.contract.ActivityResultContract
import app.vpn.core.Core

/** Output is true when the VPN permission was denied; on approval the service is started. */
class VpnPermissionContract : ActivityResultContract<Void?, Boolean>() {
    private var prepared: Intent? = null

    override fun getSynchronousResult(context: Context, input: Void?): SynchronousResult<Boolean>? {
        prepared = VpnService.prepare(context)
        if (prepared != null) return null
        Core.startService()
        return SynchronousResult(false)
    }

    override fun createIntent(context: Context, input: Void?): Intent = prepared ?: VpnService.prepare(context)!!

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        if (resultCode != Activity.RESULT_OK) return true
        Core.startService()
        return false
    }
}
