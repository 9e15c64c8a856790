/*
 * Exposes a status code, which AdDownloaderInit sets to STATUS_OK, and a Long parseSuccessTime.
 */
package app.ads.loading

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NetworkViewModel : ViewModel() {

  companion object {
    const val STATUS_OK = 1
  }

  val parseSuccessTime = MutableLiveData<Long>()
  val statusCode = MutableLiveData<Int>()
}
