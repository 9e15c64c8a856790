/*
 * Holds the feedback outcome as SUCCESS or FAILURE and runs SubmitFeedback, which posts that
 * outcome to feedbackResult.
 */
package app.ads.loading

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 反馈结果
 */
class FeedbackViewModel : ViewModel() {

  companion object {
    const val SUCCESS = 0
    const val FAILURE = 1
  }

  val feedbackResult = MutableLiveData<Int>()

  suspend fun submitFeedback(params: HashMap<String, String>) = SubmitFeedback(this, params).run()
}
