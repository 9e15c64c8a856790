// Part of the small local replacement of the VPN core library (the tunnel itself is a stand-in).
package app.vpn.core

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Build
import android.os.UserManager
import androidx.core.content.ContextCompat
import app.vpn.core.bg.VpnTunnelService
import app.vpn.state.VpnState
import kotlin.reflect.KClass

object Core {
    lateinit var app: Application
    /** The activity a service notification would open. */
    lateinit var configureClass: KClass<out Any>
    lateinit var deviceStorage: Context
        private set
    val userManager: UserManager get() = app.getSystemService(UserManager::class.java)!!
    val packageInfo: PackageInfo get() = app.packageManager.getPackageInfo(app.packageName, 0)
    val notification: NotificationManager get() = app.getSystemService(NotificationManager::class.java)!!

    fun init(app: Application, configureClass: KClass<out Any>) {
        this.app = app
        this.configureClass = configureClass
        VpnTunnelService.state = VpnState.Idle // a fresh app starts with no tunnel and no listeners
        VpnTunnelService.connections.clear()
        deviceStorage = if (Build.VERSION.SDK_INT >= 24) app.createDeviceProtectedStorageContext() else app
    }

    fun startService() {
        ContextCompat.startForegroundService(app, Intent(app, VpnTunnelService::class.java))
    }

    fun stopService() {
        app.sendBroadcast(Intent(VpnTunnelService.ACTION_CLOSE).setPackage(app.packageName))
    }
}
