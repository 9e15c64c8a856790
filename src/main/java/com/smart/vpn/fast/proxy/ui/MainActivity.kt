/*
 * Runs the home screen of the VPN client. Taps on the connect button or the status view start or
 * stop the VPN, and a connect first passes network, upgrade and permission checks. Each VpnState
 * given to the companion's handleState is shown through the status view, the button text and
 * whether the controls are enabled. VpnConnectViewModel holds the connection data and LiveData
 * that the observers registered in onCreate listen to. Two result launchers handle location
 * changes (reconnecting when already connected) and the system VPN consent prompt, while a home
 * native ad is bound on start and released on restart and destroy.
 */
package com.smart.vpn.fast.proxy.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.smart.vpn.fast.proxy.BaseActivity
import com.smart.vpn.fast.proxy.R
import com.smart.vpn.fast.proxy.widget.ConnectionStatusView
import app.analytics.AnalyticsHelper
import app.config.remote.AppConfigRepository
import app.config.remote.dialog.NoticeDialog
import app.config.remote.dialog.UpgradeDialog
import app.prefs.ModeStore
import app.splash.ConnectFailedCallback
import app.splash.DrawerAnalyticsListener
import app.splash.MainObserver
import app.splash.NoUpdatesToast
import app.ads.loading.VpnConnectViewModel
import app.vpn.contract.VpnPermissionContract
import app.vpn.core.Core
import app.vpn.state.VpnState
import app.nav.AppNavigator
import app.util.AdUtils
import ads.manager.AdManager
import ads.manager.AdPresenter
import ads.manager.NativeAdData
import ads.util.AppState
import ads.util.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.MainActionTask

/**
 * 主界面
 */
class MainActivity : BaseActivity() {

    /**
     * VpnPermissionContract delivers a denied flag. When it is true, handleState(Idle) re-enables
     * the controls and returns the status view to state 1 before the toast is shown. When it is
     * false, nothing happens here.
     */
    val permissionLauncher =
        registerForActivityResult(VpnPermissionContract()) { denied: Boolean ->
            if (denied) {
                handleState(this, VpnState.Idle)
                Toast.makeText(this, R.string.vpn_permission_deny, Toast.LENGTH_SHORT)
                    .show()
            }
        }

    /**
     * Index 0 sends the result to the location branch of ActivityResultHandler.
     */
    val serviceListLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(0, this))

    /**
     * Index 1 sends the result to the VPN consent branch of ActivityResultHandler;
     * toggleConnection launches it with the intent from VpnService.prepare.
     */
    val vpnPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(1, this))

    /**
     * All views are assigned in onCreate, so reading any of them earlier throws. resetConnectState
     * checks connectionStatusView for this reason.
     */
    lateinit var drawerLayout: DrawerLayout
    lateinit var connectionStatusView: ConnectionStatusView
    lateinit var connectBtn: TextView
    lateinit var locationNameTv: TextView
    lateinit var locationIconIv: ImageView
    lateinit var adView: UnifiedNativeAdView
    lateinit var adPlaceholderView: View
    lateinit var selectLocationView: View
    lateinit var feedbackIv: View

    /**
     * Kept as fields because they are registered with observeForever, and onDestroy must remove
     * these same instances.
     */
    lateinit var stateObserver: Observer<VpnState>
    lateinit var codeObserver: Observer<Int>

    lateinit var viewModel: VpnConnectViewModel

    /**
     * Set by toggleConnection on a user disconnect. handleState(Stopped) reads it to show the
     * disconnect interstitial and delay the reset by 500 ms, then clears it.
     */
    var stopping: Boolean = false
    /**
     * Set when a new location is chosen while connected. While it is true, a Stopped state leaves
     * the connecting UI in place instead of resetting it. Connected clears it.
     */
    var pendingConnect: Boolean = false

    /**
     * The native ad currently bound to adView. It is destroyed before a replacement is requested,
     * on restart when AppState.foreground is set, and in onDestroy.
     */
    var homeNativeAd: NativeAdData? = null
    /**
     * Holds the interstitial from AdManager.showConnectAd. It is null when no ad was given, and it
     * is cleared again in the ad's close callback.
     */
    var interstitialDialog: AdPresenter? = null

    /**
     * Starts the VPN once the connect step has succeeded and the first progress animation has
     * ended, whichever comes last.
     */
    val connectionHelper = ConnectionHelper()

    /**
     * firstAnimationEnded reads the status view's flag on every access, so it is only usable after
     * onCreate has assigned connectionStatusView.
     */
    inner class ConnectionHelper {
        /** True once the first progress animation has ended. */
        val firstAnimationEnded get() = connectionStatusView.animationFinished

        // Delegates to MainActionTask with index 1 on this activity.
        fun startVpn() = MainActionTask(1, this@MainActivity).invoke()
    }

    companion object {

        /**
         * Read once by the next tracked onStart for the homePage event and then cleared. A null or
         * empty value is reported as "other".
         */
        @JvmField
        var fromSource: String? = null

        /**
         * When true, the next onStart skips the main and homePage events once and resets the flag.
         */
        @JvmStatic
        var skipStartTrack = false

        /**
         * Only Connected, Idle and Stopped change the UI; every other state falls through to the
         * empty else branch.
         */
        @JvmStatic
        fun handleState(activity: MainActivity, state: VpnState) {
            when (state) {
                VpnState.Connected -> {
                    // VPN连接成功
                    AnalyticsHelper.logEventWithParam("link_count", "count", "ok")
                    // The start time set here is what getElapsedMinutes later measures for the
                    // link_time and disconnect events.
                    activity.viewModel.connectStartTime = System.currentTimeMillis()
                    AppState.paused = false
                    activity.pendingConnect = false
                    activity.connectionStatusView.state = 3
                    activity.connectBtn.text = activity.getString(R.string.main_connected)

                    // A fresh connect goes through showInterstitial. When it returns true, the
                    // controls stay disabled until the ad's close callback enables them. A
                    // reconnect skips the ad, and isReconnecting is true after onDestroy until the
                    // next onCreate resets it.
                    if (!activity.viewModel.isReconnecting) {
                        if (!activity.showInterstitial(fromSwitch = false, toConnect = true)) {
                            // 未展示插屏广告, 直接更新UI
                            activity.setControlsEnabled(true)
                        }
                    } else {
                        activity.setControlsEnabled(true)
                    }
                }
                VpnState.Idle -> {
                    activity.setControlsEnabled(true)
                    activity.resetConnectState(0)
                }
                VpnState.Stopped -> {
                    // Logged on every Stopped, before the branch on who caused the stop.
                    AnalyticsHelper.logEventWithParam("link_time", "time", activity.viewModel.getElapsedMinutes().toString())
                    var delay = 0L
                    // A user-requested stop shows the disconnect ad and delays the status reset by
                    // 500 ms. The ad call's return value is not used here, so the controls below
                    // are enabled either way.
                    if (activity.stopping) {
                        // 断开连接
                        activity.showInterstitial(fromSwitch = false, toConnect = false)
                        activity.stopping = false
                        delay = 500L
                    }
                    // Example: the user picks a new country while connected, so pendingConnect is
                    // true. A Stopped arriving then keeps state 2 and the connecting text until
                    // Connected.
                    if (!activity.pendingConnect) {
                        activity.setControlsEnabled(true)
                        activity.resetConnectState(delay)
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The one-shot skip leaves fromSource untouched, so it is still reported by the following
        // tracked onStart.
        if (skipStartTrack) {
            skipStartTrack = false
        } else {
            AnalyticsHelper.logEvent("main")
            val source = if (fromSource.isNullOrEmpty()) "other" else fromSource!!
            AnalyticsHelper.logEventWithParam("homePage", "source", source)
            fromSource = null
        }
        // main_ok is logged only when canReconnect returns true.
        if (viewModel.canReconnect()) {
            AnalyticsHelper.logEvent("main_ok")
        }
        AdManager.preloadAds()
        // showNativeAd returns early unless canReconnect is true or isConnecting is set.
        showNativeAd()
    }

    /**
     * If an AdActivity is on top while AppState.locked is set, it is finished and the lock
     * cleared. When AppState.foreground is set, the bound ad is hidden and destroyed, so onStart,
     * which runs after onRestart, binds a new one.
     */
    override fun onRestart() {
        val currentActivity = AppState.currentActivity
        if (currentActivity != null && currentActivity is AdActivity && AppState.locked) {
            AppState.locked = false
            currentActivity.finish()
        }
        if (AppState.foreground) {
            AppState.foreground = false
            adView.visibility = View.INVISIBLE
            adPlaceholderView.visibility = View.VISIBLE
            // 释放广告资源
            homeNativeAd?.destroy("HomeNative")
            homeNativeAd = null
        }
        super.onRestart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The ViewModel outlives configuration changes. isReconnecting is reset because onDestroy
        // sets it to true, and the first Connected after creation should go through the
        // interstitial path.
        viewModel = ViewModelProvider(this).get(VpnConnectViewModel::class.java)
        viewModel.isReconnecting = false
        // Paired with the false set in onDestroy.
        AppState.visible = true
        drawerLayout = findViewById(R.id.drawer_main)
        connectionStatusView = findViewById(R.id.csv_main)
        connectBtn = findViewById(R.id.tv_main_connect)
        locationIconIv = findViewById(R.id.iv_main_location_icon)
        locationNameTv = findViewById(R.id.tv_main_location_name)
        adView = findViewById(R.id.ad_view_main)
        adPlaceholderView = findViewById(R.id.iv_native_ad_placeholder)
        selectLocationView = findViewById(R.id.ll_main_smart_location)
        feedbackIv = findViewById(R.id.iv_main_feedback)

        AdUtils.setCornerRadius(findViewById<View>(R.id.iv_downloader_bg), AdUtils.dpToPx(6))

        val drawerListener = DrawerAnalyticsListener()
        drawerLayout.addDrawerListener(drawerListener)
        // When the first progress animation ends, MainActionTask with index 0 runs.
        connectionStatusView.setOnFirstAnimationEndListener(MainActionTask(0, this))
        // Opens the result screen when the last animation ends: 4097 when the status view is in
        // state 3, otherwise 4098.
        connectionStatusView.setOnLastAnimationEndListener {
            // 显示结果界面
            ConnectResultActivity.launch(
                this,
                if (connectionStatusView.state == 3) 4097
                else 4098,
                viewModel.selectedServer?.countryName,
                viewModel.selectedServer?.ip
            )
        }
        // The controls disabled by toggleConnection's stop path come back when the stopping
        // animation ends.
        connectionStatusView.setOnStoppingEndListener {
            setControlsEnabled(true)
        }
        // 公告
        val noticeInfo = AppConfigRepository.noticeInfo
        val notice = noticeInfo?.content
        // The dialog is shown only when both the notice and its content are present; the button
        // text and link may still be null.
        if (noticeInfo != null && notice != null) {
            NoticeDialog(
                notice,
                noticeInfo.buttonInfo?.text,
                noticeInfo.buttonInfo?.link
            ).show(supportFragmentManager, "NoticeDialog")
        }

        // The context is set before serviceConnection.connect, which is passed the same ViewModel.
        viewModel.context = this
        viewModel.serviceConnection.connect(this, viewModel)

        // These two observers live beyond the lifecycle and are removed in onDestroy. The two
        // LiveData below use observe(this) and are dropped with the lifecycle.
        stateObserver = MainObserver(this)
        viewModel.stateLiveData.observeForever(stateObserver)

        codeObserver = ConnectFailedCallback(this)
        viewModel.connectResultLiveData.observeForever(codeObserver)

        viewModel.connectingLiveData.observe(this, unnamed.MainObserver<Boolean>(0, this))
        viewModel.needLoginLiveData.observe(this, unnamed.MainObserver<Boolean>(1, this))

        // Runs on the main dispatcher. It fetches the advertising id and then requests the home
        // native ad. If the returned job is still active, it waits for it and binds the ad. If the
        // job is null or already done, showing the ad is left to onStart's call.
        GlobalScope.launch(Dispatchers.Main) {
            DeviceInfo.fetchAdvertisingId()
            AdManager.requestAd(AdManager.adDatas["ad_home_native"])?.let {
                if (it.isActive) {
                    it.join()
                    showNativeAd()
                }
            }
        }
    }

    override fun onDestroy() {
        AppState.visible = false
        viewModel.stateLiveData.removeObserver(stateObserver)
        viewModel.connectResultLiveData.removeObserver(codeObserver)
        // Both flags are left true on the shared ViewModel. isConnecting lets the next
        // showNativeAd pass its guard, and isReconnecting makes Connected skip the interstitial
        // until onCreate resets it.
        viewModel.isReconnecting = true
        viewModel.isConnecting = true
        homeNativeAd?.destroy("HomeNative")
        homeNativeAd = null
        super.onDestroy()
    }

    /**
     * The four inputs are switched together. False is set while connecting or stopping, and true
     * once a state or an ad close ends that phase.
     */
    fun setControlsEnabled(enabled: Boolean) {
        feedbackIv.isEnabled = enabled
        connectBtn.isEnabled = enabled
        connectionStatusView.isEnabled = enabled
        selectLocationView.isEnabled = enabled
    }

    fun toggleConnection(source: String) {
        // When the current state is active, the tap stops the VPN and returns before any connect
        // check.
        if (viewModel.stateLiveData.value?.active == true) {
            // 现在是开启状态, 执行停止
            AnalyticsHelper.logEventWithParam("disconnect", "time_value_min", viewModel.getElapsedMinutes().toString())
            stopping = true
            connectionStatusView.state = 4
            // 断开连接
            setControlsEnabled(false)
            connectBtn.text = getString(R.string.main_stopping)
            Core.stopService()
            return
        }
        AnalyticsHelper.logEventWithParam("connect_start", "source", source)
        // 检查当前网络是否可用
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (connectivityManager?.activeNetwork == null) {
            MainActionTask(2, this).invoke()
        } else {
            // 检查是否需要更新
            if (AppConfigRepository.versionInfo?.forceUpdate() == true) {
                showUpgradeDialog()
            } else if (AppConfigRepository.versionInfo?.showUpgrade() == true && !AppConfigRepository.isConfigReady) {
                AppConfigRepository.isConfigReady = true
                showUpgradeDialog()
            } else {
                // 检查VPN权限
                val intent = VpnService.prepare(this)
                if (intent == null) {
                    AnalyticsHelper.logEventWithParam("link_count", "count", "total")
                    showConnecting()
                    viewModel.startConnect()
                } else {
                    AnalyticsHelper.logEvent("permission_arise")
                    // 弹出vpn权限弹框
                    AppState.resumed = true
                    vpnPermissionLauncher.launch(intent)
                }
            }
        }
    }

    fun showUpgradeDialog() {
        // When versionInfo is null, the dialog gets null content and a non-forced flag.
        UpgradeDialog(AppConfigRepository.versionInfo?.getUpdateContent(), AppConfigRepository.versionInfo?.forceUpdate() == true)
            .show(supportFragmentManager, "UpgradeDialog")
    }

    /**
     * Returns true only when an interstitial was shown. When no ad is given, the result screen is
     * opened at once and false is returned.
     */
    fun showInterstitial(fromSwitch: Boolean, toConnect: Boolean): Boolean {
        // When AppState.inBackground is set, this returns false at once: no ad and no result
        // screen, and the caller re-enables the controls.
        if (AppState.inBackground) {
            return false
        }
        // Ad type 1 is used for a connect and 2 for a disconnect. The callback enables the
        // controls, opens the result screen (4097 on connect, 4098 on disconnect) unless
        // fromSwitch, and then drops the reference.
        interstitialDialog = AdManager.showConnectAd(if (toConnect) 1 else 2) {
            setControlsEnabled(true)
            if (!fromSwitch) {
                // 跳转结果界面
                val connectResult = if (toConnect) 4097
                else 4098
                ConnectResultActivity.launch(this, connectResult, viewModel.selectedServer?.countryName, viewModel.selectedServer?.ip)
            }
            interstitialDialog = null
        }
        // A null return means AdManager gave no ad, so the same result extras go straight into an
        // explicit intent.
        if (interstitialDialog == null) {
            // 广告未被触发
            if (!fromSwitch) {
                val connectResult = if (toConnect) 4097
                else 4098
                val intent = Intent(this, ConnectResultActivity::class.java)
                intent.putExtra("connectResult", connectResult)
                intent.putExtra("countryName", viewModel.selectedServer?.countryName)
                intent.putExtra("ip", viewModel.selectedServer?.ip)
                startActivity(intent)
            }
            return false
        }
        interstitialDialog!!.show()
        return true
    }

    /**
     * Sets state 2 with the connecting text. AppState.paused stays true until Connected or
     * resetConnectState clears it.
     */
    fun showConnecting() {
        AppState.paused = true
        connectionStatusView.state = 2
        setControlsEnabled(false)
        connectBtn.text = getString(R.string.main_connecting)
    }

    fun resetConnectState(delay: Long) {
        // Cleared before the guard, so the flag is reset even when the views are not assigned yet.
        AppState.paused = false // 保证状态复位
        if (!::connectionStatusView.isInitialized) {
            return
        }
        // The delay is 500 ms after a user disconnect and 0 otherwise. Afterwards the status view
        // is in state 1 with the connect text.
        connectionStatusView.postDelayed({
            connectionStatusView.state = 1
            connectBtn.text = getString(R.string.main_connect)
        }, delay)
    }

    override fun onBackPressed() {
        // Moves the task to the back instead of finishing, so the activity and its forever
        // observers stay alive.
        moveTaskToBack(true)
    }

    /**
     * Only the connect button and the status view reach toggleConnection. They set ModeStore.mode
     * to "small" or "smart" and the source to "button" or "icon", and every other branch returns
     * early.
     */
    fun onClick(v: View) {
        var source = ""
        when (v.id) {
            R.id.tv_main_connect -> {
                ModeStore.mode = "small"
                source = "button"
            }
            R.id.csv_main -> {
                ModeStore.mode = "smart"
                source = "icon"
            }
            R.id.iv_main_setting -> {
                // 打开侧边栏
                drawerLayout.openDrawer(GravityCompat.START, true)
                return
            }
            R.id.setting_term -> {
                // 打开条约设置界面
                val intent = Intent(this, PrivacyAndTermsActivity::class.java)
                intent.putExtra("isPrivacy", false)
                startActivity(intent)
                return
            }
            R.id.setting_privacy -> {
                // 打开隐私设置界面
                val intent = Intent(this, PrivacyAndTermsActivity::class.java)
                intent.putExtra("isPrivacy", true)
                startActivity(intent)
                return
            }
            R.id.setting_update -> {
                // 检查更新
                GlobalScope.launch {
                    viewModel.fetchVersionConfig()
                    if (AppConfigRepository.versionInfo == null) {
                        runOnUiThread(NoUpdatesToast(this@MainActivity))
                    } else {
                        if (AppConfigRepository.versionInfo?.newest == true) {
                            runOnUiThread(NoUpdatesToast(this@MainActivity))
                        } else {
                            runOnUiThread { showUpgradeDialog() }
                        }
                    }
                }
                return
            }
            R.id.setting_rate_us -> {
                // 前往商店给App评分
                try {
                    val intent1 =
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + DeviceInfo.getAppPackage()))
                    intent1.setPackage("com.android.vending")
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // 是否有安装Google Play商店
                    if (intent1.resolveActivity(packageManager) == null) {
                        // 没有商店的情况，使用默认浏览器跳转
                        val intent2 =
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + DeviceInfo.getAppPackage()))
                        // 是否有安装默认浏览器
                        if (intent2.resolveActivity(packageManager) == null) {
                            return
                        }
                        startActivity(intent2)
                    } else {
                        startActivity(intent1)
                    }
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return
            }
            R.id.ll_main_smart_location -> {
                // 打开选择国家界面
                serviceListLauncher.launch(Intent(this, ServiceListActivity::class.java))
                return
            }
            R.id.iv_main_feedback -> {
                startActivity(Intent(this, FeedbackActivity::class.java))
                return
            }
            R.id.cl_main_downloader -> {
                val intent = Intent(this, DownloadVideoActivity::class.java)
                intent.putExtra("from", "home")
                startActivity(intent)
                return
            }
            else -> return
        }
        toggleConnection(source)
    }

    /**
     * One class serves both launchers: index 0 handles location selection, and any other index
     * handles the VPN consent result.
     */
    class ActivityResultHandler(private val index: Int, private val target: MainActivity) : ActivityResultCallback<ActivityResult> {
        override fun onActivityResult(result: ActivityResult) {
            if (index == 0) {
                // A cancelled selection leaves the shown location and the connection unchanged.
                if (result.resultCode != Activity.RESULT_OK) {
                    return
                }
                val service = AppConfigRepository.service
                val countryName = service?.name
                // A null or empty service name shows the smart location label and icon; otherwise
                // the name and AdUtils.iconResId for it are used.
                target.locationNameTv.text =
                    if (countryName.isNullOrEmpty()) target.getString(R.string.smart_location) else countryName
                val icon = if (!countryName.isNullOrEmpty()) AdUtils.iconResId(countryName!!) else R.drawable.ic_smart_location
                target.locationIconIv.setImageResource(icon)
                // A reconnect happens only while Connected. pendingConnect keeps a Stopped state
                // from resetting the connecting UI, and with no network only the toast is shown.
                if (target.viewModel.stateLiveData.value == VpnState.Connected) {
                    // 切换节点, 自动重连
                    ModeStore.mode = "list"
                    AppNavigator.navigateHome()
                    AnalyticsHelper.logEventWithParam("link_count", "count", "total")
                    val connectivityManager =
                        target.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    if (connectivityManager?.activeNetwork == null) {
                        Toast.makeText(target, "No available network!", Toast.LENGTH_SHORT).show()
                    } else {
                        target.pendingConnect = true
                        target.showConnecting()
                        target.viewModel.startConnect()
                    }
                }
            } else {
                // Clears the flag that toggleConnection set before opening the consent dialog.
                AppState.resumed = false
                if (result.resultCode == Activity.RESULT_OK) {
                    // 点击了允许
                    AnalyticsHelper.logEvent("permission_true")
                    AnalyticsHelper.logEventWithParam("VPNPermission", "result", "allow")
                    AnalyticsHelper.logEventWithParam("link_count", "count", "total")
                    target.showConnecting()
                    target.viewModel.startConnect()
                } else {
                    // 点击了拒绝
                    AnalyticsHelper.logEvent("permission_false")
                    AnalyticsHelper.logEventWithParam("VPNPermission", "result", "refuse")
                    Toast.makeText(target, R.string.vpn_permission_deny, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    fun showNativeAd() {
        // Passes when canReconnect is true or isConnecting is set. isConnecting is consumed right
        // away, so that path works only once per setting.
        if (!viewModel.canReconnect() && !viewModel.isConnecting) return
        viewModel.isConnecting = false
        homeNativeAd?.destroy("HomeNative")
        homeNativeAd = null
        val nativeAd = AdManager.showNativeAd(AdManager.adDatas["ad_home_native"], true)
        // The ad counts as valid only when it is non-null with a non-empty headline. An invalid ad
        // object is still stored, so later calls destroy it.
        val isAdValid = nativeAd != null && nativeAd.headline.isNotEmpty()
        this.homeNativeAd = nativeAd
        if (nativeAd != null && isAdValid) {
            // lastRetryTime is updated only when an ad is actually bound.
            viewModel.lastRetryTime = System.currentTimeMillis()
            adView.visibility = View.VISIBLE
            AdUtils.setCornerRadius(adView, AdUtils.dpToPx(4))
            adPlaceholderView.visibility = View.GONE
            val headlineView = findViewById<TextView>(R.id.tv_main_ad_headline)
            val bodyView = findViewById<TextView>(R.id.tv_main_ad_body)
            val advertiserView = findViewById<TextView>(R.id.tv_main_ad_advertiser)
            val iconView = findViewById<ImageView>(R.id.iv_main_ad_icon)
            headlineView.text = nativeAd.headline
            adView.headlineView = headlineView
            bodyView.text = nativeAd.body
            adView.bodyView = bodyView
            // Without an icon the view stays invisible, keeping its layout space, and it is not
            // registered with adView.
            if (nativeAd.icon == null) {
                iconView.visibility = View.INVISIBLE
                adView.iconView = null
            } else {
                iconView.visibility = View.VISIBLE
                iconView.setImageDrawable(nativeAd.icon)
                AdUtils.setCornerRadius(iconView, AdUtils.dpToPx(4))
                adView.iconView = iconView
            }
            val callToAction = nativeAd.callToAction
            // The call-to-action text goes into the advertiser view, which is hidden when the text
            // is empty.
            if (callToAction.isNullOrEmpty()) {
                advertiserView.visibility = View.GONE
            } else {
                advertiserView.visibility = View.VISIBLE
                advertiserView.text = callToAction
                adView.callToActionView = advertiserView
            }
            // setNativeAd is called last, after every child view has been registered with adView.
            adView.setNativeAd(nativeAd.nativeAd)
        } else {
            adView.visibility = View.INVISIBLE
            adPlaceholderView.visibility = View.VISIBLE
        }
    }
}
