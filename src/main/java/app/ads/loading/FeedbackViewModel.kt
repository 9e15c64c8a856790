package app.ads.loading

import k.o.p_2
import k.o.w

/**
 * 反馈结果
 */
class FeedbackViewModel : w() {

  companion object {
    /**
     * SUCCESS is 0, the same value as the server's success code.
     */
    const val SUCCESS = 0
    const val FAILURE = 1
  }

  val feedbackResult = p_2<Int>()
}
