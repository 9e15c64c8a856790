package ads.manager

import e.f.b.c.a.c
import e.f.b.c.a.m_2
import g.a.k_2
import kotlin.coroutines.resume

class NativeAdEventCallback(
  private val continuation: k_2<Any?>,
  private val wrapper: NativeAdWrapper
) : c() {

  override fun k() {
    wrapper.onClickCallback?.invoke()
  }

  /**
   * Only a load failure resumes the continuation, with null. Click and open events never resume
   * it.
   */
  override fun p(error: m_2?) {
    continuation.resume(null)
  }

  override fun u() {
    wrapper.onOpenCallback?.invoke()
  }
}
