package ads.manager

import e.f.b.c.a.c
import e.f.b.c.a.l_2
import e.f.b.c.a.m_2
import g.a.k_2
import kotlin.coroutines.resume

class InterstitialLoadCallback(
  private val interstitialAd: l_2,
  private val continuation: k_2<Any?>,
  private val adId: String,
  private val maxAgeSeconds: Int,
  private val priority: Int
): c() {

  override fun C() {
    continuation.resume(InterstitialAdWrapper(interstitialAd, adId, maxAgeSeconds, priority))
  }

  /**
   * A failed load resumes with null instead of throwing, so the awaiting caller must check for
   * null.
   */
  override fun p(error: m_2?) {
    continuation.resume(null)
  }
}
