/*
 * Completes a native load by storing the delivered UnifiedNativeAd into the shared wrapper first,
 * so the wrapper is already usable when the suspended caller resumes with it.
 */
package ads.manager

import com.google.android.gms.ads.formats.UnifiedNativeAd
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class NativeLoadCallback(
  private val wrapper: NativeAdWrapper,
  private val continuation: CancellableContinuation<AdBase?>
): UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

  override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
    wrapper.unifiedNativeAd = ad
    continuation.resume(wrapper)
  }
}
