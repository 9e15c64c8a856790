/*
 * Drives the app in place of a launcher and a device. One backend server serves the whole test
 * run, and every screen built here is kept in start order so its lifecycle can be driven later.
 * Robolectric runs neither the activities nor the services the app starts. Tests call launch,
 * next, await and runServices to build them, and call background and foreground to move built
 * screens through their lifecycle. The main looper only advances through pump, in small virtual
 * steps with short real sleeps so background threads can make progress.
 */
package com.smart.vpn.fast.proxy

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import ads.manager.AdManager
import ads.util.AppState
import androidx.test.core.app.ApplicationProvider
import app.vpn.core.bg.VpnTunnelService
import com.google.android.gms.ads.AdActivity
import com.smart.vpn.fast.proxy.ui.MainActivity
import com.smart.vpn.fast.proxy.ui.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stub.backend.BackendServer
import java.nio.file.Paths
import java.time.Duration

/**
 * Plays the launcher and the device for the app under Robolectric: starts the backend stand-in,
 * runs the main looper, starts the screens and services the app asks for.
 */
object AppHost {

    /** The local backend; started before the app's first request so the setting points at it. */
    val backend: BackendServer by lazy {
        // Port 0 picks a free port. A test that overrides the property must do so after first
        // touching backend.
        BackendServer.start(0, Paths.get("stubs/server/data")).also {
            System.setProperty("smartvpn.backend.url", it.baseUrl())
        }
    }

    /**
     * Created on the first service start and reused afterwards, so later starts reach the same
     * service instance.
     */
    private var tunnel: ServiceController<VpnTunnelService>? = null

    val app: App get() = ApplicationProvider.getApplicationContext()

    /** Analytics logged: "event name {k=v}", "property k=v". */
    val analytics: List<String> get() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    /** Screens built and not destroyed, oldest first. */
    private val screens = ArrayList<ActivityController<out Activity>>()

    /**
     * setup() takes the activity through create, start, resume and visible. The controller is kept
     * so pause, stop and destroy can be driven later.
     */
    private fun <T : Activity> build(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().also { screens += it }.get()

    /** Runs the main looper for [ms] of virtual time, letting background work run between steps. */
    fun pump(ms: Long = 1000) {
        var left = ms
        while (left > 0) {
            // Each 50 ms of virtual time is followed by 10 ms of real time, so pumping 1000 ms
            // takes about 200 ms of wall clock plus the work done.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
            // Counts down in 50 ms steps, so 120 ms is pumped as 150 ms.
            left -= 50
        }
    }

    /** Pumps until [done] holds; fails after [ms] of virtual time. */
    fun pumpUntil(ms: Long = 60_000, done: () -> Boolean) {
        var left = ms
        while (!done()) {
            // The condition is checked before each step, so a condition that already holds returns
            // at once. With the default 60_000 ms this allows up to 600 pumps of 100 ms.
            check(left > 0) { "condition not reached in $ms ms" }
            pump(100)
            left -= 100
        }
    }

    /** The next activity the app started, if it is of [cls], built and resumed. */
    fun <T : Activity> next(cls: Class<T>): T? {
        // Takes the intent off Robolectric's queue of started activities, so each one is handled
        // only once.
        val intent = shadowOf(app).nextStartedActivity ?: return null
        // An activity of another class fails the test, and its intent is not put back on the
        // queue.
        check(intent.component?.className == cls.name) { "started ${intent.component}, not ${cls.name}" }
        return build(cls, intent)
    }

    /** Pumps until the app starts an activity of [cls], then builds it. */
    fun <T : Activity> await(cls: Class<T>, ms: Long = 30_000): T {
        var found: T? = null
        // next returns null while no activity has started, so pumping continues. An activity of a
        // different class fails at once through next's check.
        pumpUntil(ms) { found = next(cls); found != null }
        return found!!
    }

    /** Starts the app as the launcher does and returns the home screen, closing the loading ad if one shows (after [onAd]); [rotate] destroys the splash and creates it again at once, as a rotation does. */
    fun launch(rotate: Boolean = false, onAd: (AdActivity) -> Unit = {}): MainActivity {
        // Touching the backend first sets the URL property before anything the launch starts.
        backend
        // A cold start: the screens of an earlier run are closed, the process-wide flags start over.
        screens.reversed().forEach { runCatching { it.destroy() } }
        screens.clear()
        AppState.visible = false; AppState.inBackground = false; AppState.adapterIndex = 0
        AppState.paused = false; AppState.resumed = false; AppState.lastResumeTime = 0L
        // Nor does a new process hold the ads loaded for the earlier run's app.
        AdManager.adDatas.values.forEach { it.scope?.cancel(); it.scope = null; it.listeners.clear() }
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name)
        build(SplashActivity::class.java, launcher)
        // The recreated splash replaces the first one in screens, so only the second one is
        // tracked.
        if (rotate) { screens.removeLast().pause().stop().destroy(); build(SplashActivity::class.java, launcher) }
        var home: MainActivity? = null
        // Each pass takes at most one started activity. An interstitial is built, handed to onAd
        // and closed with back; home ends the loop; any other activity is dropped.
        pumpUntil {
            val intent = shadowOf(app).nextStartedActivity
            when (intent?.component?.className) {
                AdActivity::class.java.name -> build(AdActivity::class.java, intent).also(onAd).onBackPressed()
                MainActivity::class.java.name -> home = build(MainActivity::class.java, intent)
            }
            home != null
        }
        return home!!
    }

    /** The user leaves: finished screens are destroyed, the others stopped. */
    fun background() {
        // The predicate destroys finished screens as it removes them from screens.
        screens.removeAll { c -> c.get().isFinishing.also { if (it) c.pause().stop().destroy() } }
        // The remaining screens are paused and stopped but kept, so foreground can restart them.
        screens.forEach { it.pause().stop() }
    }

    /** The user returns: the top screen (or the last one of [cls], the top of its task) restarts. */
    fun foreground(cls: Class<out Activity>? = null) {
        // last throws when no screen matches cls.
        screens.last { cls == null || cls.isInstance(it.get()) }.restart().resume()
    }

    /** The text of the toast [action] led to. */
    fun toastOf(action: () -> Unit): String? {
        // Cleared first so a toast shown before the action cannot satisfy the wait.
        ShadowToast.reset()
        action()
        pumpUntil { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Installs an app [pkg] that opens [scheme] links. */
    fun installViewer(pkg: String, scheme: String) {
        val component = ComponentName(pkg, "$pkg.View")
        // A stub activity with a VIEW filter for the scheme lets resolveActivity find it, as
        // UpgradeUpdateListener's market link requires.
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
    }

    /** Delivers the service starts the app asked for to the stand-in VPN service. */
    fun runServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            // Bind intents are dropped here instead of being delivered as start commands.
            if (intent.action == VpnTunnelService.ACTION_BIND) continue // a bind, not a start
            val controller = tunnel ?: Robolectric.buildService(VpnTunnelService::class.java, intent).create().also { tunnel = it }
            // Every command is delivered with flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1)
        }
    }
}
