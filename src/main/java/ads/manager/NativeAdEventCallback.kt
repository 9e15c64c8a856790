/*
 * Forwards clicks and impressions to whichever callbacks the NativeAdWrapper holds at that moment,
 * and drops them while those are unset. On a failed load it resumes the continuation with null; a
 * successful load is resumed by NativeLoadCallback.
 */
package ads.manager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class NativeAdEventCallback(
  private val continuation: CancellableContinuation<AdBase?>,
  private val wrapper: NativeAdWrapper
) : AdListener() {

  override fun onAdClicked() {
    wrapper.onClickCallback?.invoke()
  }

  override fun onAdFailedToLoad(error: LoadAdError?) {
    continuation.resume(null)
  }

  override fun onAdImpression() {
    wrapper.onOpenCallback?.invoke()
  }
}
