/*
 * Application entry point that sets up the VPN core, storage and notification channels in every
 * process, and starts the screen scaling, lifecycle tracking, remote config, Firebase and ads SDKs
 * only in the main process on API 28 and above. The companion object exposes the Application and
 * the Firebase Analytics handle, and both are set during onCreate. On each app update, bundled ACL
 * rule files are copied into no-backup storage once, and the update time is recorded so the copy
 * is skipped on later launches.
 */
package com.smart.vpn.fast.proxy

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.webkit.WebView
import app.config.remote.AppConfigRepository
import app.common.lib.base.config.util.ActivityTracker
import ads.util.AppLifecycleCallbacks
import ads.util.FontScaleListener
import ads.util.ScreenAdapter
import app.common.lib.base.config.util.reportAnalytics
import app.vpn.core.Core
import app.vpn.core.acl.Acl
import app.vpn.core.database.KeyValuePair
import app.vpn.core.preference.DataStore
import com.github.shadowsocks.utils.DirectBoot
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smart.vpn.fast.proxy.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File
import java.io.IOException

class App : Application() {
    companion object {

        /**
         * Assigned only in initSdks, so reading it in a process that skipped initSdks throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var firebaseAnalytics: FirebaseAnalytics

        lateinit var instance: Application

        fun getFirebaseAnalytics(): FirebaseAnalytics {
            return firebaseAnalytics
        }

        fun getApplicationInstance(): Application {
            return instance
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Secondary processes only get their own WebView data directory; SDKs start in the main process
        if (Build.VERSION.SDK_INT >= 28) {
            // Application.getProcessName needs API 28, which is why this check sits behind the
            // version test; below 28 every process runs initSdks.
            if (packageName != Application.getProcessName()) WebView.setDataDirectorySuffix(Application.getProcessName()) else initSdks()
        } else {
            initSdks()
        }

        Core.init(this, MainActivity::class)

        if (Build.VERSION.SDK_INT >= 24) {
            // Moves config.db into Core.deviceStorage and moves the user's custom rules file from
            // the location resolved with this context to the default one, deleting the old copy
            // only after it has been read.
            Core.deviceStorage.moveDatabaseFrom(this, "config.db")
            val old = Acl.getFile("custom-rules-user", this)
            if (old.canRead()) {
                Acl.getFile("custom-rules-user").writeText(old.readText())
                old.delete()
            }
        }

        System.setProperty("kotlinx.coroutines.debug", "on")

        // Traffic stats are flushed only when direct boot is enabled and the user is already
        // unlocked.
        if (Build.VERSION.SDK_INT >= 24 && DataStore.directBootAware && Core.userManager.isUserUnlocked) {
            DirectBoot.flushTrafficStats()
        }

        // Copy the bundled rule files again whenever the app has been updated
        if ((DataStore.publicStore.getLong("assetUpdateTime") ?: -1L) != Core.packageInfo.lastUpdateTime) {
            try {
                // Each file under assets/acl is written to noBackupFilesDir with the same name,
                // replacing any earlier copy.
                for (file in assets.list("acl")!!) assets.open("acl/$file").use { input ->
                    File(Core.deviceStorage.noBackupFilesDir, file).outputStream().use { output -> input.copyTo(output) }
                }
            } catch (e: IOException) {
                Timber.e(e)
            }
            // The timestamp is stored even if the copy threw, so the next copy happens only after
            // another update.
            val store = DataStore.publicStore
            val pair = KeyValuePair("assetUpdateTime")
            pair.put(Core.packageInfo.lastUpdateTime)
            store.kvPairDao.put(pair)
            store.notifyChanged("assetUpdateTime")
        }

        if (Build.VERSION.SDK_INT >= 26) {
            // The VPN channel uses minimum importance on API 28 and above, and low importance on
            // API 26–27.
            Core.notification.createNotificationChannels(listOf(NotificationChannel("service-vpn",
                    Core.app.getText(R.string.service_vpn), if (Build.VERSION.SDK_INT >= 28)
                NotificationManager.IMPORTANCE_MIN else NotificationManager.IMPORTANCE_LOW)))
            val oldNat = Core.notification

            oldNat.deleteNotificationChannel("service-nat")
        }

    }

    private fun initSdks() {
        val metrics = resources.displayMetrics
        // A scale of zero means no baseline yet, so the density baseline and font listener are set
        // up only once.
        if (ScreenAdapter.initialScale == 0f) {
            ScreenAdapter.initialScale = metrics.density
            ScreenAdapter.targetScale = metrics.scaledDensity
            registerComponentCallbacks(FontScaleListener(this))
        }
        ScreenAdapter.applyScreenAdapter(metrics)
        registerActivityLifecycleCallbacks(ActivityTracker())
        instance.registerActivityLifecycleCallbacks(AppLifecycleCallbacks())
        GlobalScope.launch(Dispatchers.IO) { AppConfigRepository.sync() }
        FirebaseApp.initializeApp(applicationContext)
        firebaseAnalytics = Firebase.analytics
        MobileAds.initialize(applicationContext)
        GlobalScope.launch(Dispatchers.IO) { reportAnalytics() }
    }
}
