/*
 * Keeps a per-placement cache of loaded ads built from a JSON waterfall config, loads new ads
 * under daily show and click limits, and hands cached ads out for display while recording and
 * logging each impression. The init block parses the config, taken from a saved preference or else
 * the bundled Base64 asset, into adDatas, and zeroes the stored counters when the calendar date
 * has moved on. requestAd starts one coroutine per placement that tries each configured source in
 * priority order until one loads or times out, and inserts the result into that placement's
 * listeners deque. showCachedAd and showNativeAd pop the newest usable ad, bump the stored display
 * count, wire callbacks, and request a replacement once the cache is empty.
 */
package ads.manager

import android.util.Base64
import ads.util.AppState
import ads.util.AssetReader
import ads.util.PrefsStore
import app.ads.api.AdEventReporter
import app.analytics.AnalyticsHelper
import com.google.gson.Gson
import com.smart.vpn.fast.proxy.App
import com.smart.vpn.fast.proxy.model.AdConfigInfo
import com.smart.vpn.fast.proxy.model.Config
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.GregorianCalendar
import kotlin.coroutines.resume
import unnamed.AdClickAction

object AdManager {
    /**
     * Keyed by placement name such as "ad_connect"; filled only by applyAdConfig. The result and
     * downloader placements exist only when the config has those sections, so lookups can return
     * null, which every show and request method accepts.
     */
    val adDatas: HashMap<String, AdPlacement> = HashMap()
    /**
     * Set to true whenever showCachedAd hands out an interstitial; nothing in this object sets it
     * back.
     */
    var showingAd = false
    val adLoader = EmptyAdapterListener()

    /**
     * Rebuilds every placement from the config, replacing earlier AdPlacement objects and their
     * cached ads under the same keys. A null config leaves adDatas as it was but still clears
     * adConfig, and requestAd then refuses all loads.
     */
    fun applyAdConfig(adConfig: AdConfigInfo?) {
        if (adConfig != null) {
            val adConfigInfo = adConfig.content.loadingAd
            // sortedWith returns a new list ordered highest priority first, so requestAdSources
            // tries the best source first; a null source list stays null and later makes
            // requestAdSources return at once.
            adConfigInfo.adSource = adConfigInfo.adSource?.sortedWith(PriorityComparator())
            val adConfigInfo2 = adConfig.content.connectAd
            adConfigInfo2.adSource = adConfigInfo2.adSource?.sortedWith(PriorityComparator())
            val adConfigInfo3 = adConfig.content.mainNative
            adConfigInfo3.adSource = adConfigInfo3.adSource?.sortedWith(PriorityComparator())
            // These three sections may be missing from the config, so they are sorted only when
            // present.
            adConfig.content.resultAd?.let { it.adSource = it.adSource?.sortedWith(PriorityComparator()) }
            adConfig.content.downloaderAd?.let { it.adSource = it.adSource?.sortedWith(PriorityComparator()) }
            adConfig.content.downloaderNative?.let { it.adSource = it.adSource?.sortedWith(PriorityComparator()) }
            val adPlacement =
                AdPlacement("ad_loading")
            adPlacement.adConfig = adConfig.content.loadingAd
            adDatas["ad_loading"] = adPlacement
            val adPlacement2 =
                AdPlacement("ad_connect")
            adPlacement2.adConfig = adConfig.content.connectAd
            adDatas["ad_connect"] = adPlacement2
            val adPlacement3 =
                AdPlacement("ad_home_native")
            adPlacement3.adConfig = adConfig.content.mainNative
            adDatas["ad_home_native"] = adPlacement3
            // Registered only when present, so requestResultAd finds no placement and returns null
            // without this section.
            if (adConfig.content.resultAd != null) {
                val adPlacement4 =
                    AdPlacement("ad_result_native")
                adPlacement4.adConfig = adConfig.content.resultAd!!
                adDatas["ad_result_native"] = adPlacement4
            }
            if (adConfig.content.downloaderAd != null) {
                val adPlacement5 =
                    AdPlacement("ad_downloader")
                adPlacement5.adConfig = adConfig.content.downloaderAd!!
                adDatas["ad_downloader"] = adPlacement5
            }
            if (adConfig.content.downloaderNative != null) {
                val adPlacement6 =
                    AdPlacement("ad_downloader_native")
                adPlacement6.adConfig = adConfig.content.downloaderNative!!
                adDatas["ad_downloader_native"] = adPlacement6
            }
        }
        // Stored after the placements are built; the global showLimit and clickLimit checked in
        // requestAd are read from here.
        this.adConfig = adConfig
    }

    /**
     * Declared above the init block on purpose: property initializers and init blocks run in
     * source order, so this null is assigned before init calls applyAdConfig. Moving it below the
     * init block would wipe the loaded config.
     */
    var adConfig: AdConfigInfo? = null

    // Orders ad sources by descending priority
    private class PriorityComparator<T> : Comparator<T> {
        /**
         * Negating sorts in descending order: priorities 3 and 5 compare as -3 and -5, so the
         * source with priority 5 comes first. Elements that are not Config fail the cast with
         * ClassCastException.
         */
        override fun compare(o1: T, o2: T): Int {
            return compareValues(-(o1 as Config).priority, -(o2 as Config).priority)
        }
    }

    /**
     * The situation is boxed for the label lookup; preloadNext is true, so another connect ad is
     * requested once this one empties the cache.
     */
    fun showConnectAd(situation: Int, onClose: () -> Unit): AdPresenter? {
        return showCachedAd(adDatas["ad_connect"], onClose, true, Integer.valueOf(situation))
    }

    /**
     * Sums every placement's clickCount; requestAd compares the total with the config-wide
     * clickLimit.
     */
    val totalClickCount: Int
        get() {
            var i = 0
            val it: Iterator<String> = adDatas.keys.iterator()
            while (true) {
                if (!it.hasNext()) {
                    break
                }
                val adPlacement = adDatas[it.next()]
                if (adPlacement != null) {
                    i += adPlacement.clickCount
                }
            }
            return i
        }


    /**
     * Returns null both when the placement is missing and when no usable interstitial is cached;
     * in the second case a load is started, so a later call may succeed.
     */
    fun showCachedAd(
        adPlacement: AdPlacement?,
        onClose: () -> Unit,
        preloadNext: Boolean = true,
        situation: Int? = null
    ): AdPresenter? {
        if (adPlacement == null) {
            return null
        }
        var presenter = null as AdPresenter?
        // Takes the newest cached ad, skipping expired ones; an ad of another type ends the search
        while (adPlacement.listeners.size > 0) {
            // Taking from the end gives the highest-priority ad, since requestAdSources keeps the
            // deque in ascending priority. Expired ads are dropped for good, and an available ad
            // of another type is removed without being returned.
            val cached = adPlacement.listeners.removeLast()
            if (cached.available()) {
                if (cached is AdPresenter) {
                    presenter = cached
                }
                break
            }
        }
        if (presenter == null) {
            requestAd(adPlacement)
        } else {
            showingAd = true
            // The incremented count feeds the limits in requestAd: with displayCount 2 and a
            // placement showLimit of 3, this write makes it 3 and blocks further loads for that
            // placement until the daily reset.
            PrefsStore.putInt2(adPlacement.displayKey, 1 + adPlacement.displayCount)
            AdEventReporter
                .reportEvent(
                    adPlacement.name,
                    presenter.title,
                    AdEventReporter.AdEventType.SHOW,
                    0
                )
            AnalyticsHelper.logAdEvent(
                "ad_interstitial_show",
                "source",
                adPlacement.location,
                presenter.id,
                presenter.name
            )
            AnalyticsHelper
                .logAdEvent(
                    "Ginterstitial_arise1",
                    "situation",
                    adPlacement.getLabel(situation),
                    presenter.id,
                    presenter.name
                )
            presenter.setCallbacks(
                AdClickAction(0, onClose, presenter, adPlacement),
                AdClickAction(1, adPlacement, situation, presenter),
                AdClickAction(2, adPlacement, presenter, situation))
            // Preloads only when the cache is now empty, because requestAd returns early while any
            // ad is still cached.
            if (adPlacement.listeners.size == 0 && preloadNext) {
                requestAd(adPlacement)
            }
        }
        return presenter
    }

    /**
     * Checks in order: a running job is returned as is, a non-empty cache returns the stored job,
     * then the global and per-placement limits. Only when all pass is a new load job started and
     * returned.
     */
    fun requestAd(adPlacement: AdPlacement?): Job? {
        var canRequest = false
        if (adPlacement == null) {
            return null
        }
        // Reusing the active job stops repeated calls from running parallel waterfalls for one
        // placement.
        if (adPlacement.scope != null && adPlacement.scope?.isActive == true) {
            return adPlacement.scope!!
        }
        if (adPlacement.listeners.size > 0) {
            return adPlacement.scope
        }
        // With no config, canRequest stays false and nothing is ever loaded.
        if (adConfig != null) {
            val showLimit: Int = adConfig!!.showLimit
            val clickLimit: Int = adConfig!!.clickLimit
            // Global totals are checked before the placement's own limits: with a showLimit of 10
            // and two placements that have shown 4 and 6 times, every placement is blocked.
            if (totalShowCount >= showLimit) {
                canRequest = false
            } else if (totalClickCount >= clickLimit) {
                canRequest = false
            } else if (adPlacement.displayCount >= adPlacement.adConfig.showLimit) {
                canRequest = false
            } else if (adPlacement.clickCount >= adPlacement.adConfig.clickLimit) {
                canRequest = false
            } else {
                canRequest = true
            }
        }
        if (!canRequest) {
            return adPlacement.scope
        }

        // The job is stored on the placement so the isActive check above sees it on the next call.
        adPlacement.scope = GlobalScope.launch {
            requestAdSources(adPlacement)
        }
        return adPlacement.scope
    }

    /**
     * Tries the sorted sources one at a time and stops at the first one that yields an ad; a
     * failed or timed-out source moves on to the next, and a null source list ends the job with
     * nothing cached.
     */
    private suspend fun requestAdSources(adPlacement: AdPlacement) {
        val adSource = adPlacement.adConfig.adSource ?: return
        for (adSourceConfig in adSource) {
            // The config timeout is in seconds: a value of 5 gives 5000 ms.
            val timeout = adSourceConfig.timeout * 1000L
            // Loads on the main thread; a second job gives up with null once the timeout has passed
            val result = suspendCancellableCoroutine<AdBase?> { continuation ->
                var loadJob: Job? = null
                try {
                    // Runs the SDK load and the cache insertion on the main dispatcher.
                    loadJob = GlobalScope.launch(Dispatchers.Main) {
                        val adBase = loadAttempt(adPlacement, adSourceConfig)
                        if (adBase != null) {
                            // Keeps the cache ordered by ascending priority
                            var i = 0
                            if (adPlacement.listeners.size != 0) {
                                val size = adPlacement.listeners.size
                                while (true) {
                                    if (i >= size) {
                                        break
                                    }
                                    // Inserts before the first cached ad with a higher priority.
                                    // With priorities [1,3,5] and a new ad of 4, index 2 holds 5 >
                                    // 4, giving [1,3,4,5]; a new ad of 6 finds none higher and is
                                    // appended when i reaches the last index, giving [1,3,5,6].
                                    if (adPlacement.listeners[i].priority > adBase.priority) {
                                        if (i == 0) {
                                            adPlacement.listeners.addFirst(adBase)
                                            break
                                        }
                                        adPlacement.listeners.add(i, adBase)
                                        break
                                    }
                                    if (i == adPlacement.listeners.size - 1) {
                                        adPlacement.listeners.addLast(adBase)
                                    }
                                    i++
                                }
                            } else {
                                adPlacement.listeners.addFirst(adBase)
                            }
                        }
                        // The load and the timer race to resume the same continuation; whichever
                        // comes second sees it inactive and does nothing.
                        if (continuation.isActive) {
                            continuation.resume(adBase)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // After the timeout this cancels the load job and resumes with null, so the
                // waterfall moves to the next source.
                GlobalScope.launch(Dispatchers.Main) {
                    delay(timeout)
                    loadJob?.cancel()
                    if (continuation.isActive) {
                        continuation.resume(null)
                    }
                }
            }
            // A non-null result means an ad is now cached, so lower-priority sources are not
            // tried.
            if (result != null) {
                break
            }
        }
    }

    /**
     * Builds the SDK request for the source's adType and suspends until a callback resumes the
     * continuation; any adType other than "interstitial" or "native" returns null without loading.
     */
    private suspend fun loadAttempt(adPlacement: AdPlacement, config: Config): AdBase? {
        if (config.adType == "interstitial") {
            val adId = config.aId
            val expire = config.expire
            val priority = config.priority
            return suspendCancellableCoroutine { continuation ->
                val context = App.instance.applicationContext
                val interstitialAd = InterstitialAd(context)
                interstitialAd.adUnitId = adId
                // InterstitialLoadCallback receives the continuation together with the unit id,
                // expiry and priority that describe the cached ad.
                interstitialAd.adListener = InterstitialLoadCallback(
                    interstitialAd,
                    continuation,
                    adId,
                    expire,
                    priority
                )
                val requestBuilder = AdRequest.Builder()
                interstitialAd.loadAd(requestBuilder.build())
            }
        } else if (config.adType == "native") {
            val adId = config.aId
            val expire = config.expire
            val priority = config.priority
            return suspendCancellableCoroutine { continuation ->
                val nativeAdWrapper = NativeAdWrapper(adId, expire, priority)
                val context = App.instance.applicationContext
                val loaderBuilder = AdLoader.Builder(context, adId)
                // The load callback and the event listener share one continuation and one wrapper,
                // so either of them can resume the waiting coroutine.
                val loadCallback = NativeLoadCallback(
                    nativeAdWrapper,
                    continuation
                )
                loaderBuilder.forUnifiedNativeAd(loadCallback)
                val eventCallback = NativeAdEventCallback(
                    continuation,
                    nativeAdWrapper
                )
                loaderBuilder.withAdListener(eventCallback)
                val nativeLoader = loaderBuilder.build()
                val requestBuilder = AdRequest.Builder()
                // A test device id is registered on the native request only; the interstitial
                // request has none.
                requestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                val adRequest = requestBuilder.build()
                nativeLoader.loadAd(adRequest)
            }
        }
        return null
    }

    /**
     * Sums every placement's displayCount; requestAd compares the total with the config-wide
     * showLimit.
     */
    val totalShowCount: Int
        get() {
            var i = 0
            val it: Iterator<String> = adDatas.keys.iterator()
            while (true) {
                if (!it.hasNext()) {
                    break
                }
                val adPlacement = adDatas[it.next()]
                if (adPlacement != null) {
                    i += adPlacement.displayCount
                }
            }
            return i
        }

    fun requestConnectAd(): Job? {
        return requestAd(adDatas["ad_connect"])
    }

    fun requestResultAd(): Job? {
        return requestAd(adDatas["ad_result_native"])
    }

    // Saved config, else the Base64-encoded bundled asset
    private fun getAdsInfo(): String {
        var string: String? = PrefsStore.getString("key_ad_config")
        if (string == null) {
            string = String(
                Base64.decode(
                    AssetReader.readAsset(
                        App.instance.applicationContext,
                        "water_fall.json"
                    ).toByteArray(Charsets.UTF_8), 2
                ),
                Charsets.UTF_8
            )
        }
        return string
    }

    // Loads the ad config and resets the daily counters when the date has moved on
    init {
        // Starts true, so a first launch with no stored time also zeroes the counters.
        var resetCounters = true
        applyAdConfig(Gson().fromJson(getAdsInfo(), AdConfigInfo::class.java) as AdConfigInfo?)
        val adsInitTime: String? = PrefsStore.getString("key_ad_init_time")
        val calendar = GregorianCalendar()
        // Calendar fields 1, 2 and 5 are YEAR, MONTH (counted from 0) and DAY_OF_MONTH, stored as
        // "year,month,day".
        val format = "${calendar.get(1)},${calendar.get(2)},${calendar.get(5)}"
        if (adsInitTime.isNullOrEmpty()) {
            PrefsStore.putString2("key_ad_init_time", format)
        } else {
            try {
                val split: List<String> = adsInitTime.split(",")
                // Resets when the current day, month or year number is larger than the stored one:
                // a stored day of 14 and a current day of 15 give true, and the stored time is
                // then rewritten.
                resetCounters = (calendar.get(5) - split[2].toInt() > 0
                        || calendar.get(2) - split[1].toInt() > 0
                        || calendar.get(1) - split[0].toInt() > 0)
                if (resetCounters) {
                    PrefsStore.putString2(
                        "key_ad_init_time",
                        "${calendar.get(1)},${calendar.get(2)},${calendar.get(5)}"
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // An unreadable stored time is treated like a new day: counters are reset and the
                // current date is written over it.
                resetCounters = true
                PrefsStore.putString2("key_ad_init_time", format)
            }
        }
        // Zeroes the display and click counters of all six placement kinds.
        if (resetCounters) {
            PrefsStore.putInt2("key_load_display_num", 0)
            PrefsStore.putInt2("key_load_click_num", 0)
            PrefsStore.putInt2("key_connect_display_num", 0)
            PrefsStore.putInt2("key_connect_click_num", 0)
            PrefsStore.putInt2("key_home_display_num", 0)
            PrefsStore.putInt2("key_home_click_num", 0)
            PrefsStore.putInt2("key_result_display_num", 0)
            PrefsStore.putInt2("key_result_click_num", 0)
            PrefsStore.putInt2("key_downloader_display_num", 0)
            PrefsStore.putInt2("key_downloader_click_num", 0)
            PrefsStore.putInt2("key_downloader_native_display_num", 0)
            PrefsStore.putInt2("key_downloader_native_click_num", 0)
        }
    }

    /**
     * Requests the loading, home native, connect and result placements; each call does nothing
     * while a job is running, ads are cached or a limit is reached.
     */
    fun preloadAds() {
        requestAd(adDatas["ad_loading"])
        requestAd(adDatas["ad_home_native"])
        requestConnectAd()
        requestResultAd()
    }

    /**
     * Works like showCachedAd for NativeAdData, but leaves showingAd alone and installs open and
     * click handlers instead of close callbacks.
     */
    fun showNativeAd(adPlacement: AdPlacement?, preloadNext: Boolean): NativeAdData? {
        if (adPlacement == null) {
            return null
        }

        var adBase = null as AdBase?
        if (adPlacement.listeners.size != 0) {
            // Takes the newest cached ad, skipping expired ones; an ad of another type ends the search
            while (adPlacement.listeners.size > 0) {
                val cached = adPlacement.listeners.removeLast()
                if (cached.available()) {
                    if (cached is NativeAdData) {
                        adBase = cached
                    }
                    break
                }
            }
        }
        val adBase1 = adBase as? NativeAdData
        return if (adBase1 == null) {
            requestAd(adPlacement)
            null
        } else {
            PrefsStore.putInt2(adPlacement.displayKey, 1 + adPlacement.displayCount)
            AdEventReporter
                .reportEvent(
                    adPlacement.name,
                    adBase1.title,
                    AdEventReporter.AdEventType.SHOW,
                    0
                )
            AnalyticsHelper.logAdEvent(
                "ad_native_show",
                "source",
                adPlacement.location,
                adBase1.id,
                adBase1.name
            )
            AnalyticsHelper.logAdEvent(
                "Gnative_arise1",
                "situation",
                adPlacement.getLabel(null),
                adBase1.id,
                adBase1.name
            )
            // Logs a second-stage analytics event when the native ad is opened.
            adBase1.setOnOpen {
                AnalyticsHelper.logAdEvent(
                    "Gnative_arise2",
                    "situation",
                    adPlacement.getLabel(null),
                    adBase1.id,
                    adBase1.name
                )
            }
            adBase1.setOnClick {
                // The stored click count feeds the click limits in requestAd, and the ad's own
                // count is raised as well.
                PrefsStore.putInt2(adPlacement.clickKey, 1 + adPlacement.clickCount)
                adBase1.setCount(1 + adBase1.getCount())
                AppState.foreground = true
                // isLoaded serves as a once-only flag here: the CLICK event reaches
                // AdEventReporter on the first click only, while the analytics events below are
                // logged on every click.
                if (!adBase1.isLoaded) {
                    AdEventReporter.reportEvent(
                        adPlacement.name,
                        adBase1.title,
                        AdEventReporter.AdEventType.CLICK,
                        0
                    )
                    adBase1.isLoaded = true
                }
                AnalyticsHelper
                    .logAdEvent(
                        "ad_native_click",
                        "source",
                        adPlacement.location,
                        adBase1.id,
                        adBase1.name
                    )
                AnalyticsHelper
                    .logAdEvent(
                        "Gnative_done",
                        "situation",
                        adPlacement.getLabel(null),
                        adBase1.id,
                        adBase1.name
                    )
            }
            // Preloads only when the cache is now empty, because requestAd returns early while ads
            // are still cached.
            if (adPlacement.listeners.size == 0 && preloadNext) {
                requestAd(adPlacement)
            }
            adBase1
        }
    }
}
