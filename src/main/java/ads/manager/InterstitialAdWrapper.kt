package ads.manager

import app.analytics.IpTracking
import e.f.b.c.a.c
import e.f.b.c.a.l_2

class InterstitialAdWrapper(
  private val interstitialAd: l_2,
  private val adId: String,
  private val maxAgeSeconds: Int,
  private val priority: Int
): AdPresenter {

  /**
   * Age is measured from when the wrapper is built, which happens on load success.
   */
  private val loadedAt = System.currentTimeMillis()
  private val sdkName = IpTracking.sdkName
  private val sdkVersion = IpTracking.sdkVersion

  private var shown = false
  private var clickCount = 0

  override fun getTitle(): String = adId

  override fun c(count: Int) {
    clickCount = count
  }

  override fun f(): Int = priority

  override fun h(): Boolean = shown

  override fun i(): String = sdkVersion

  override fun j(shown: Boolean) {
    this.shown = shown
  }

  override fun l(): Int = clickCount

  override fun m(): String = sdkName

  override fun show() {
    interstitialAd.e()
  }

  override fun available() : Boolean {
    // A negative maxAgeSeconds means the ad never expires. Otherwise, for example, 3600 allows up
    // to 3,600,000 ms after loading. The multiply is Int arithmetic, so values above about
    // 2,147,483 seconds overflow.
    return maxAgeSeconds < 0 || System.currentTimeMillis() - loadedAt <= maxAgeSeconds * 1000
  }

  override fun setCallbacks(onClose: () -> Unit, onOpen: () -> Unit, onClick: () -> Unit) {
    interstitialAd.b(InterstitialEventCallback(onClose = onClose, onOpen = onOpen, onClick = onClick))
  }

  class InterstitialEventCallback(
    private val onClose: () -> Unit,
    private val onOpen: () -> Unit,
    private val onClick: () -> Unit
  ): c() {
    override fun h() {
      onClose()
    }

    override fun K() {
      onOpen()
    }

    override fun k() {
      onClick()
    }
  }
}
