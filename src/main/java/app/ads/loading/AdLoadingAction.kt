package app.ads.loading

import ads.manager.AdManager
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AdLoadingAction(
    private val viewModel: AdLoadViewModel
) {

    /**
     * Suspends until both children of coroutineScope finish, so the caller waits at least 1.5
     * seconds even when no ad job exists.
     */
    suspend operator fun invoke() {
        // Waits for both the minimum delay and any ad load still running
        coroutineScope {
            launch {
                delay(1500L)
            }

            launch {
                val config = AdManager.requestAd(AdManager.adDatas["ad_loading"])
                // requestAd may return null; a finished job is not joined.
                if (config?.isActive == true) {
                    config.join()
                }
            }
        }

        viewModel.loaded.postValue(true)
    }
}
