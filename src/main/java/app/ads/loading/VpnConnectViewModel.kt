/*
 * Runs one VPN connect attempt and mirrors the bound VPN service's state into LiveData for the UI.
 * startConnect logs the attempt, then, under a 15 second cap, waits at least two seconds, obtains
 * a token through FreeLoginTask when none is stored, asks the backend for servers, and waits for a
 * connect ad. handleConnectResult pings every returned IP, saves the fastest as a Profile and
 * publishes its id through DataStore. The attempt ends as an integer code that startConnect turns
 * into analytics events and LiveData posts. Service callbacks then set the shown state, record IP
 * and country for analytics, and start or cancel a ping job for selectedServer.
 */
package app.ads.loading

import ads.manager.AdManager
import ads.util.DeviceInfo
import ads.util.DisplayState
import ads.util.FieldNameMapper
import ads.util.reportTracking
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ads.api.AdNetClient
import app.ads.api.ApiResponse
import app.analytics.AnalyticsHelper
import app.analytics.IpTracking
import app.config.remote.AppConfigRepository
import app.prefs.ModeStore
import app.util.AdUtils
import app.vpn.core.aidl.IVpnService
import app.vpn.core.aidl.TrafficStats
import app.vpn.core.aidl.VpnConnection
import app.vpn.core.database.KeyValuePair
import app.vpn.core.database.Profile
import app.vpn.core.preference.DataStore
import app.vpn.state.VpnState
import com.github.shadowsocks.database.PrivateDatabase
import com.smart.vpn.fast.proxy.model.Account
import com.smart.vpn.fast.proxy.model.AccountResult
import com.smart.vpn.fast.proxy.model.ServerIpInfo
import com.smart.vpn.fast.proxy.model.VersionInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import java.util.HashMap
import kotlin.math.ceil

/**
 * Registers itself as the VpnConnection callback, so every service event below lands on this
 * instance; context must be set before onBinderDied or onCleared run, because both dereference it
 * with !!.
 */
class VpnConnectViewModel : ViewModel(), VpnConnection.Callback {

    /**
     * Written only by handleConnectResult after a server is picked; stateChanged reads it on
     * Connected, so a null here leaves IP and country empty and starts no ping job.
     */
    var selectedServer: ServerIpInfo? = null

    // LiveData 用于通知 UI
    val stateLiveData = MutableLiveData<VpnState>()
    /**
     * Posted true when the connect endpoint answers code 10070; this class never posts false.
     */
    val needLoginLiveData = MutableLiveData<Boolean>()
    /**
     * Set to false as each attempt starts and posted true only when the attempt ends with code 3.
     */
    val connectingLiveData = MutableLiveData<Boolean>()
    /**
     * Receives 1, 2 or 6 from startConnect; codes 3 and 5 post nothing here.
     */
    val connectResultLiveData     = MutableLiveData<Int>()

    val serviceConnection = VpnConnection(true)

    /**
     * onCleared sets this to null after unbinding.
     */
    var context: Context? = null

    var isConnecting = false
    var isReconnecting = false
    /**
     * Set at the start of startConnect and read both by its outcome timings and by the
     * connect-success timing in stateChanged.
     */
    var connectStartMillis = 0L
    /**
     * Holds the job started on Connected; the old job is cancelled before a new one is stored and
     * again on Stopped, so at most one such job is kept from here.
     */
    var connectJob: Job? = null

    // ----------------- VPN Service -----------------
    override fun onBinderDied() {
        // Drops the dead binding before binding again with this same callback, so service events
        // keep arriving here.
        serviceConnection.disconnect(context!!)
        serviceConnection.connect(context!!, this)
    }

    public override fun onCleared() {
        // Unbinding has to come before context is cleared, since disconnect needs it.
        serviceConnection.disconnect(context!!)
        context = null
    }

    override fun onServiceConnected(service: IVpnService) {
        try {
            // skipNextUpdate starts true, so the first service connection leaves stateLiveData
            // untouched and only clears the flag; later connections publish the service's state.
            if (skipNextUpdate) {
                skipNextUpdate = false
                return
            }
            // service.state is used as an ordinal into VpnState.values().
            stateLiveData.value = VpnState.values()[service.state]
        } catch (e: RemoteException) {
            // A failed remote read of the state is shown as Idle.
            stateLiveData.value = VpnState.Idle
        }
    }

    /**
     * Uses setValue, so it must run on the main thread; only Connected and Stopped also touch
     * analytics and the ping job, other states just update stateLiveData.
     */
    override fun stateChanged(state: VpnState, profileName: String?, msg: String?) {
        stateLiveData.value = state

        if (state == VpnState.Connected) {
            // A missing or empty server IP is stored as an empty string, not null.
            IpTracking.vpnIp = selectedServer?.ip?.takeIf { it.isNotEmpty() } ?: ""
            AnalyticsHelper.setUserProperty("vpn_ip", IpTracking.vpnIp)

            IpTracking.country = selectedServer?.countryCode?.takeIf { it.isNotEmpty() } ?: ""
            AnalyticsHelper.setUserProperty("vpn_kingdom", IpTracking.country)

            // Seconds are rounded up: 2300 ms gives 2.3, and ceil on a Float yields 3.0, logged as
            // "3.0".
            AnalyticsHelper.logEventWithParam(
                "time_connect_success",
                "time_value_second",
                ceil((System.currentTimeMillis() - connectStartMillis) / 1000f).toString()
            )
            selectedServer?.let { server ->
                val ip = server.ip
                // GlobalScope rather than viewModelScope, so clearing the ViewModel does not
                // cancel the report.
                GlobalScope.launch(Dispatchers.IO) {
                    reportTracking(0, ip, null)
                }
            }

            // Cancelling first keeps a repeated Connected event from leaving two loops running.
            connectJob?.cancel()
            // Stays null when no server was picked.
            connectJob = selectedServer?.let { server ->
                viewModelScope.launch(Dispatchers.IO) { ServerPingLoop(server).run(this) }
            }
        }

        if (state == VpnState.Stopped) {
            IpTracking.vpnIp = ""
            AnalyticsHelper.setUserProperty("vpn_ip", IpTracking.vpnIp)

            IpTracking.country = ""
            AnalyticsHelper.setUserProperty("vpn_kingdom", IpTracking.country)
            connectJob?.cancel()
            connectJob = null
            // Clears the values set on Connected, stops the loop and runs SelectedServerPing once
            // with this ViewModel.
            viewModelScope.launch(Dispatchers.IO) { SelectedServerPing(this@VpnConnectViewModel).run() }
        }
    }

    var lastRetryTime = 0L
    /**
     * True when no retry was recorded or more than 10 s have passed; a retry exactly 10000 ms ago
     * still gives false.
     */
    fun canReconnect() = lastRetryTime == 0L || System.currentTimeMillis() - lastRetryTime > 10_000
    var skipNextUpdate = true
    var connectStartTime = 0L
    /**
     * Rounds up to whole minutes: 61 s gives 1.02, reported as 2.
     */
    fun getElapsedMinutes() = ceil((System.currentTimeMillis() - connectStartTime) / 1000f / 60f).toInt()


    override fun trafficPersisted(profileId: Long) {}
    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {}
    override fun onServiceDisconnected() {
        // Losing the service binding resets the shown state to Idle.
        stateLiveData.value = VpnState.Idle
    }

    suspend fun fetchVersionConfig() {
        val response = AdNetClient.accessAdmin(
            "smart/v1/version-config/",
            HashMap(),
            VersionInfo::class.java
        )
        // Only code 0 replaces the stored version info; any other code keeps the previous value.
        if (response.code == 0) {
            AppConfigRepository.versionInfo = response.result
        }
    }

    /**
     * Must be called on the main thread because connectingLiveData is set with setValue; the
     * outcome arrives later through connectingLiveData, connectResultLiveData or
     * needLoginLiveData.
     */
    fun startConnect() {
        AnalyticsHelper.logEventWithParams(
            "net",
            Bundle().apply {
                putString("situation", ModeStore.mode)
                putString("kind", AppConfigRepository.service?.countryCode ?: "smart")
            }
        )
        connectStartMillis = System.currentTimeMillis()
        connectingLiveData.value = false

        // outcome code of this attempt; stays 5 until a step reports one
        var result = 5

        viewModelScope.launch {
            // This ad request runs beside the timeout block and is never awaited, so it does not
            // delay the outcome.
            launch {
                AdManager.requestResultAd()?.join()
            }

            // withTimeoutOrNull waits for every child launched inside it, so the block ends only
            // after the 2 s delay, the login-and-connect job and the connect ad all finish; past
            // 15 s they are cancelled and null is returned. Otherwise its value is a Job, so null
            // means the timeout.
            val waitTimeout = withTimeoutOrNull(15000) {
                // Sets a two second floor on the attempt even when login and connect return at
                // once.
                launch { delay(2000) }

                launch(Dispatchers.IO) {
                    val token = AppConfigRepository.token
                    if (token.isNullOrEmpty()) {
                        // request field names may be replaced by their aliases
                        val fieldNames = FieldNameMapper.FIELD_NAMES
                        val fieldAliases = FieldNameMapper.FIELD_ALIASES
                        val params: MutableMap<String, String> = HashMap()
                        val devIdIndex = fieldNames.indexOf("dev_id")
                        // If "dev_id" sits at index 2 of FIELD_NAMES, the key becomes
                        // FIELD_ALIASES[2]; if it is absent, the plain name is used, so
                        // FIELD_ALIASES needs an entry at each index FIELD_NAMES can return.
                        params[if (devIdIndex != -1) fieldAliases[devIdIndex] else "dev_id"] = DeviceInfo.getAndroidId()
                        val nameIndex = fieldNames.indexOf("name")
                        val nameKey = if (nameIndex != -1) fieldAliases[nameIndex] else "name"
                        DeviceInfo.getDeviceBrand()
                        params[nameKey] = Build.BRAND
                        val osIndex = fieldNames.indexOf("os")
                        params[if (osIndex != -1) fieldAliases[osIndex] else "os"] = "smart_a"

                        // FreeLoginTask runs in viewModelScope rather than as a child of this
                        // block, so the timeout cancels only this wait, not the task; the wait
                        // ends when the task resumes the continuation with an Int.
                        result = suspendCancellableCoroutine<Int> { continuation ->
                            viewModelScope.launch(Dispatchers.IO) {
                                FreeLoginTask(params, continuation).run()
                            }
                        }
                    }
                    // Checked again after login: if a token is now stored, the connect call's code
                    // replaces the login's; otherwise the login's code stands. No saved service
                    // means the smart endpoint, else the chosen location.
                    if (!AppConfigRepository.token.isNullOrEmpty()) {
                        result = if (AppConfigRepository.service == null) connectSmart() else connectByChoice()
                    }
                }

                launch {
                    val adRequest = AdManager.requestConnectAd()
                    adRequest?.takeIf { it.isActive }?.join()
                }
            }

            // A timeout overrides whatever code a step had written.
            if (waitTimeout == null) result = 1
            // Whole seconds rounded up, so 14200 ms gives "15".
            val elapsed = ceil((System.currentTimeMillis() - connectStartMillis) / 1000f).toInt().toString()
            // Every code but 3, including an untouched 5, is logged as a failure with its
            // duration.
            when (result) {
                3 -> {
                    AnalyticsHelper.logEventWithParam("when_net_1", "countS", elapsed)
                }
                else -> {
                    AnalyticsHelper.logEventWithParam("time_connect_fail", "time_value_second", elapsed)
                    AnalyticsHelper.logEventWithParam("when_net_0", "countS", elapsed)
                }
            }
            // Code 1 comes from the timeout or a non-zero reply, 2 from no reachable server, 6
            // from an empty server list; 5 and unlisted values post nothing to the UI.
            when (result) {
                1 -> {
                    AnalyticsHelper.logEventWithParams(
                        "net_0",
                        Bundle().apply {
                            putString("situation", "a")
                            putString("kind", AppConfigRepository.service?.countryCode ?: "smart")
                        }
                    )
                    GlobalScope.launch(Dispatchers.IO) {
                        reportTracking(1, null, null)
                    }
                    connectResultLiveData.postValue(1)
                }
                3 -> {
                    AnalyticsHelper.logEventWithParam(
                        "net_1", "kind", AppConfigRepository.service?.countryCode ?: "smart"
                    )
                    // On success only connectingLiveData is posted. connectResultLiveData carries
                    // the failure codes 1, 2 and 6.
                    connectingLiveData.postValue(true)
                }
                2 -> {
                    AnalyticsHelper.logEventWithParams(
                        "net_0",
                        Bundle().apply {
                            putString("situation", "t")
                            putString("kind", AppConfigRepository.service?.countryCode ?: "smart")
                        }
                    )
                    GlobalScope.launch(Dispatchers.IO) {
                        reportTracking(2, null, null)
                    }
                    connectResultLiveData.postValue(2)
                }
                6 -> {
                    AnalyticsHelper.logEventWithParams(
                        "net_0",
                        Bundle().apply {
                            putString("situation", "a_empty")
                            putString("kind", AppConfigRepository.service?.countryCode ?: "smart")
                        }
                    )
                    connectResultLiveData.postValue(6)
                }
                else -> {}
            }
        }
    }

    /**
     * Requires a saved service with at least one city, since the first city's uuid is sent as the
     * location; the reply is decoded by handleConnectResult.
     */
    suspend fun connectByChoice() : Int {
        val fieldNames = FieldNameMapper.FIELD_NAMES
        val fieldAliases = FieldNameMapper.FIELD_ALIASES
        val params: MutableMap<String, String> = HashMap()
        val locationIdIndex = fieldNames.indexOf("location_id")
        params[if (locationIdIndex != -1) fieldAliases[locationIdIndex] else "location_id"] =
            AppConfigRepository.service!!.cities[0].uuid
        val devIdIndex = fieldNames.indexOf("dev_id")
        params[if (devIdIndex != -1) fieldAliases[devIdIndex] else "dev_id"] = DeviceInfo.getAndroidId()
        val osIndex = fieldNames.indexOf("os")
        params[if (osIndex != -1) fieldAliases[osIndex] else "os"] = "smart_a"

        val response = AdNetClient.postForResult(
            "smart/v1/connect-choice-ss/",
            params,
            AccountResult::class.java
        )
        return handleConnectResult(response)
    }

    /**
     * Sends the same device fields as connectByChoice but no location, to the smart endpoint.
     */
    suspend fun connectSmart() : Int {
        val fieldNames = FieldNameMapper.FIELD_NAMES
        val fieldAliases = FieldNameMapper.FIELD_ALIASES
        val params: MutableMap<String, String> = HashMap()
        val devIdIndex = fieldNames.indexOf("dev_id")
        params[if (devIdIndex != -1) fieldAliases[devIdIndex] else "dev_id"] = DeviceInfo.getAndroidId()
        val osIndex = fieldNames.indexOf("os")
        params[if (osIndex != -1) fieldAliases[osIndex] else "os"] = "smart_a"

        val response = AdNetClient.postForResult(
            "smart/v1/connect-smart-ss/",
            params,
            AccountResult::class.java
        )

        return handleConnectResult(response)
    }

    /**
     * Maps a connect reply to a code: 6 for no servers, 2 when no server answers a ping, 3 after
     * saving the fastest one, and 1 for any non-zero reply, where 10070 also asks for login.
     */
    fun handleConnectResult(
        response: ApiResponse<AccountResult>
    ): Int {
        if (response.code == 0) {
            AnalyticsHelper.logEventWithParam(
                "net_1_a", "kind", AppConfigRepository.service?.countryCode ?: "smart"
            )
            val ipInfo = response.result?.ipInfo ?: emptyList()
            if (ipInfo.isEmpty()) {
                return 6
            }

            // One slot per IP, filled by index so the concurrent pings never write the same slot.
            val resultList = arrayOfNulls<DisplayState>(ipInfo.size)
            // runBlocking blocks the calling thread until every ping coroutine finishes, so
            // resultList is complete when the scan below starts.
            runBlocking {
                for (i in ipInfo.indices) {
                    launch(Dispatchers.IO) {
                        val ip = ipInfo[i].ip
                        resultList[i] = AdUtils.pingIp(ip)
                        AnalyticsHelper.logEventWithParam(
                            if (resultList[i]!!.enabled) "check_one_domains_success" else "check_one_domains_failed",
                            "ip",
                            ip
                        )
                    }
                }
            }

            if (ipInfo.isEmpty()) {
                AnalyticsHelper.logEvent("check_all_domains_failed")
                return 2
            }
            AnalyticsHelper.logEventWithParam(
                "net_1_t", "kind", AppConfigRepository.service?.countryCode ?: "smart"
            )

            // pick the reachable server with the lowest ping
            var bestIndex = -1
            // With pings enabled 120, disabled 80, enabled 95, bestIndex goes -1, 0, stays 0, then
            // 2; disabled results are never chosen and ties keep the earlier index.
            for (i in ipInfo.indices) {
                try {
                    val pingResult = resultList[i]
                    if (pingResult != null && pingResult.enabled) {
                        if (bestIndex != -1) {
                            if (resultList[i]!!.value < resultList[bestIndex]!!.value) {
                                bestIndex = i
                            }
                        } else {
                            bestIndex = i
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // An exception stops the scan and keeps the best index found so far.
                    break
                }
            }
            if (bestIndex < 0) {
                AnalyticsHelper.logEvent("check_all_domains_failed")
                return 2
            }
            AnalyticsHelper.logEvent("check_all_domains_success")

            // Stored here so the Connected callback can report this server's IP and country.
            selectedServer = ipInfo[bestIndex]

            val profile = Profile()
            profile.name = selectedServer!!.countryName
            profile.host = selectedServer!!.ip
            // Only the first account of the chosen server is used; an empty accounts list throws
            // here.
            val account: Account = selectedServer!!.accounts[0]
            profile.password = account.secret
            profile.remotePort = account.port
            profile.method = account.method
            profile.id = 0L

            // next user order: MAX(userOrder) + 1, or 0 when there is no profile yet
            profile.userOrder = PrivateDatabase.profileDao.nextOrder() ?: 0L
            // The id returned by create replaces the placeholder 0 set above.
            profile.id = PrivateDatabase.profileDao.create(profile)

            // store the new profile id under the "profileId" key and notify listeners
            val publicStore = DataStore.publicStore
            val profileIdPair = KeyValuePair("profileId")
            profileIdPair.put(profile.id)
            publicStore.kvPairDao.put(profileIdPair)
            publicStore.notifyChanged("profileId")

            // Code 3 tells startConnect the profile is saved and its id published.
            return 3
        } else if (response.code == 10070) {
            needLoginLiveData.postValue(true)
        }
        // Any non-zero reply code, 10070 included, ends as 1.
        return 1
    }

}
