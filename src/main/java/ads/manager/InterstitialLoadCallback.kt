/*
 * Bridges the ad's load listener to a suspended coroutine. A successful load resumes it with an
 * InterstitialAdWrapper built from the given id, age limit and priority, and a failure resumes it
 * with null, discarding the error.
 */
package ads.manager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class InterstitialLoadCallback(
  private val interstitialAd: InterstitialAd,
  private val continuation: CancellableContinuation<AdBase?>,
  private val adId: String,
  private val maxAgeSeconds: Int,
  private val priority: Int
): AdListener() {

  override fun onAdLoaded() {
    continuation.resume(InterstitialAdWrapper(interstitialAd, adId, maxAgeSeconds, priority))
  }

  override fun onAdFailedToLoad(error: LoadAdError?) {
    continuation.resume(null)
  }
}
