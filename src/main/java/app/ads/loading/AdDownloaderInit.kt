/*
 * Waits for the downloader native ad request, then posts STATUS_OK.
 */
package app.ads.loading

import ads.manager.AdManager

/**
 * 等待下载页原生广告加载结束后更新状态。
 */
class AdDownloaderInit(private val model: NetworkViewModel) {

  suspend fun run() {
    val adManager = AdManager
    val data = AdManager.adDatas["ad_downloader_native"]
    // A null request skips the wait; STATUS_OK still follows.
    adManager.requestAd(data)?.let {
      if (it.isActive) {
        it.join()
      }
    }
    model.statusCode.postValue(NetworkViewModel.STATUS_OK)
  }
}
