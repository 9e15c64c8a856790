package ads.manager

import android.graphics.drawable.Drawable
import android.os.RemoteException
import app.ads.api.AdEventReporter
import app.analytics.IpTracking
import e.f.b.c.a.n_2
import e.f.b.c.a.u.k_2
import e.f.b.c.i.a.a5
import e.f.b.c.i.a.pn2

class NativeAdWrapper(
  private val adId: String,
  private val maxAgeSeconds: Int,
  private val priority: Int
): NativeAdData {

  private val sdkName = IpTracking.sdkName
  private val sdkVersion = IpTracking.sdkVersion

  private val loadedAt = System.currentTimeMillis()

  private var shown = false
  private var clickCount = 0

  /**
   * Set by NativeLoadCallback. Reading it before then throws UninitializedPropertyAccessException.
   */
  lateinit var unifiedNativeAd: k_2

  var onClickCallback: (() -> Unit)? = null
  var onOpenCallback: (() -> Unit)? = null

  override fun getTitle(): String = adId

  override fun c(count: Int) {
    this.clickCount = count
  }

  override fun f(): Int = priority

  override fun h(): Boolean = shown

  override fun i(): String = sdkVersion

  override fun j(shown: Boolean) {
    this.shown = shown
  }

  override fun l(): Int = clickCount

  override fun m(): String = sdkName

  override fun getHeadline(): String {
    // The cast throws ClassCastException for any other implementation. A RemoteException is
    // logged, and the text falls back to "".
    val nativeAd = unifiedNativeAd as a5
    val headline = try {
      nativeAd.a_4.d()
    } catch (ex: RemoteException) {
      e.f.b.c.c.a.A2("", ex)
      null
    }
    return headline ?: ""
  }

  override fun getBody(): String {
    val nativeAd = unifiedNativeAd as a5
    val body = try {
      nativeAd.a_4.f()
    } catch (ex: RemoteException) {
      e.f.b.c.c.a.A2("", ex)
      null
    }
    return body ?: ""
  }

  /**
   * Unlike headline and body, a failure here returns null rather than "".
   */
  override fun getCallToAction(): String? {
    val nativeAd = unifiedNativeAd as a5
    return try {
      nativeAd.a_4.e()
    } catch (ex: RemoteException) {
      e.f.b.c.c.a.A2("", ex)
      null
    }
  }

  override fun getIcon(): Drawable? {
    return (unifiedNativeAd as a5).c?.b_4
  }

  override fun getNativeAd(): n_2? {
    val nativeAd = unifiedNativeAd as a5
    try {
      // Returns null when there is no media content or the call fails.
      if (nativeAd.a_4.S3() != null) {
        return pn2(nativeAd.a_4.S3())
      }
    } catch (ex: RemoteException) {
      e.f.b.c.c.a.A2("", ex)
    }
    return null
  }

  override fun getMediaContentView(): k_2 {
    return unifiedNativeAd
  }

  override fun available(): Boolean {
    // Same expiry rule as InterstitialAdWrapper: negative means no expiry, otherwise seconds times
    // 1000 in Int.
    return maxAgeSeconds < 0 || System.currentTimeMillis() - loadedAt <= maxAgeSeconds * 1000
  }

  /**
   * This stores the open callback, and setOnDismiss stores the click callback.
   * NativeAdEventCallback invokes them on open and on click.
   */
  override fun setOnClick(onOpen: () -> Unit) {
    onOpenCallback = onOpen
  }

  override fun setOnDismiss(onClick: () -> Unit) {
    onClickCallback = onClick
  }

  /**
   * The click total is reported only when above zero. The native ad is destroyed either way.
   */
  override fun setPrice(adType: String) {
    if (clickCount > 0) {
      AdEventReporter
        .reportEvent(adType, adId, AdEventReporter.AdEventType.TOTAL_CLICK, clickCount)
    }
    val nativeAd = unifiedNativeAd as a5
    try {
      nativeAd.a_4.destroy()
    } catch (ex: RemoteException) {
      e.f.b.c.c.a.A2("", ex)
    }
  }
}
