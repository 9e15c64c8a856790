/*
 * Wraps a loaded InterstitialAd behind AdPresenter. It records the load time and IpTracking values
 * at construction, and keeps a shown flag and a click count that callers set and read back.
 * available() judges freshness from the load time, and setCallbacks routes the ad's close, open
 * and click events to the caller's lambdas.
 */
package ads.manager

import app.analytics.IpTracking
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

class InterstitialAdWrapper(
  private val interstitialAd: InterstitialAd,
  private val adId: String,
  private val maxAgeSeconds: Int,
  private val priority: Int
): AdPresenter {

  private val loadedAt = System.currentTimeMillis()
  /**
   * Captured once when the wrapper is built, so later IpTracking changes are not seen. getId
   * returns vpnIp and getName returns country.
   */
  private val vpnIp = IpTracking.vpnIp
  private val country = IpTracking.country

  private var shown = false
  private var clickCount = 0

  override fun getTitle(): String = adId

  override fun setCount(count: Int) {
    clickCount = count
  }

  override fun getPriority(): Int = priority

  override fun isLoaded(): Boolean = shown

  override fun getName(): String = country

  override fun setLoaded(shown: Boolean) {
    this.shown = shown
  }

  override fun getCount(): Int = clickCount

  override fun getId(): String = vpnIp

  override fun show() {
    interstitialAd.show()
  }

  override fun available() : Boolean {
    // A negative maxAgeSeconds means no expiry. Otherwise, for example, 3600 allows up to
    // 3,600,000 ms since construction, inclusive.
    return maxAgeSeconds < 0 || System.currentTimeMillis() - loadedAt <= maxAgeSeconds * 1000
  }

  override fun setCallbacks(onClose: () -> Unit, onOpen: () -> Unit, onClick: () -> Unit) {
    // Assigns a new adListener, replacing whatever listener the ad had before.
    interstitialAd.adListener = InterstitialEventCallback(onClose = onClose, onOpen = onOpen, onClick = onClick)
  }

  class InterstitialEventCallback(
    private val onClose: () -> Unit,
    private val onOpen: () -> Unit,
    private val onClick: () -> Unit
  ): AdListener() {
    override fun onAdClosed() {
      onClose()
    }

    override fun onAdOpened() {
      onOpen()
    }

    override fun onAdClicked() {
      onClick()
    }
  }
}
