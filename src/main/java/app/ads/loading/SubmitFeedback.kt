/*
 * Posts feedback form parameters and maps the response to FeedbackViewModel's SUCCESS or FAILURE.
 */
package app.ads.loading

import app.ads.api.AdNetClient

/**
 * 提交反馈
 */
class SubmitFeedback(private val model: FeedbackViewModel, private val params: HashMap<String, String>) {

  suspend fun run() {
    try {
      val response = AdNetClient.postFormForResult("smart/v1/feedback/", params, String::class.java)
      model.feedbackResult.postValue(when (response.code) {
        0 -> FeedbackViewModel.SUCCESS
        else -> FeedbackViewModel.FAILURE
      })
    } catch (e: Exception) {
      // A thrown exception also reports FAILURE, so observers still receive a result.
      model.feedbackResult.postValue(FeedbackViewModel.FAILURE)
    }
  }
}
