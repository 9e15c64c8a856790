package ads.manager

import e.f.b.c.a.u.k_2
import kotlin.coroutines.resume

class NativeLoadCallback(
  private val wrapper: NativeAdWrapper,
  private val continuation: g.a.k_2<Any?>
): k_2.a {

  /**
   * The ad is stored in the wrapper before resuming, so the resumed caller can read
   * unifiedNativeAd.
   */
  override fun d(ad: k_2) {
    wrapper.unifiedNativeAd = ad
    continuation.resume(wrapper)
  }
}
