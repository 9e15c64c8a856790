/*
 * Wraps a UnifiedNativeAd as NativeAdData. It records the load time and IpTracking values at
 * construction, exposes the ad's content, and tracks a shown flag and a click count set by
 * callers. The ad itself arrives later through NativeLoadCallback. setOnClick and setOnOpen fill
 * the callbacks, and NativeAdEventCallback fires them on click and on impression.
 */
package ads.manager

import android.graphics.drawable.Drawable
import app.ads.api.AdEventReporter
import app.analytics.IpTracking
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.formats.UnifiedNativeAd

class NativeAdWrapper(
  private val adId: String,
  private val maxAgeSeconds: Int,
  private val priority: Int
): NativeAdData {

  private val vpnIp = IpTracking.vpnIp
  private val country = IpTracking.country

  private val loadedAt = System.currentTimeMillis()

  private var shown = false
  private var clickCount = 0

  /**
   * Assigned by NativeLoadCallback before the continuation resumes; the content getters and
   * destroy throw if they are called before that.
   */
  lateinit var unifiedNativeAd: UnifiedNativeAd

  var onClickCallback: (() -> Unit)? = null
  var onOpenCallback: (() -> Unit)? = null

  override fun getTitle(): String = adId

  override fun setCount(count: Int) {
    this.clickCount = count
  }

  override fun getPriority(): Int = priority

  override fun isLoaded(): Boolean = shown

  override fun getName(): String = country

  override fun setLoaded(shown: Boolean) {
    this.shown = shown
  }

  override fun getCount(): Int = clickCount

  override fun getId(): String = vpnIp

  /**
   * A missing headline or body reads as "", a missing call to action as null.
   */
  override fun getHeadline(): String = unifiedNativeAd.headline ?: ""

  override fun getBody(): String = unifiedNativeAd.body ?: ""

  override fun getCallToAction(): String? = unifiedNativeAd.callToAction

  override fun getIcon(): Drawable? = unifiedNativeAd.icon?.drawable

  /**
   * Null when the ad has no media content.
   */
  override fun getMediaContent(): MediaContent? = unifiedNativeAd.mediaContent

  override fun getNativeAd(): UnifiedNativeAd = unifiedNativeAd

  override fun available(): Boolean {
    // Same rule as the interstitial wrapper: a negative value means no expiry, otherwise the
    // milliseconds elapsed since construction must not exceed maxAgeSeconds * 1000.
    return maxAgeSeconds < 0 || System.currentTimeMillis() - loadedAt <= maxAgeSeconds * 1000
  }

  /**
   * This stores the open callback, and setOnClick stores the click callback.
   * NativeAdEventCallback invokes them on open and on click.
   */
  override fun setOnOpen(onOpen: () -> Unit) {
    onOpenCallback = onOpen
  }

  override fun setOnClick(onClick: () -> Unit) {
    onClickCallback = onClick
  }

  override fun destroy(adType: String) {
    // Reports the accumulated count once as TOTAL_CLICK, and only when it is positive: for example
    // 3 after setCount(3), while after setCount(0) nothing is sent. The native ad is released in
    // either case.
    if (clickCount > 0) {
      AdEventReporter
        .reportEvent(adType, adId, AdEventReporter.AdEventType.TOTAL_CLICK, clickCount)
    }
    unifiedNativeAd.destroy()
  }
}
