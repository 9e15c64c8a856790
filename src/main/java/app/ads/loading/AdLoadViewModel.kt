package app.ads.loading

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AdLoadViewModel : ViewModel() {
    /**
     * Set to true by AdLoadingAction once its wait ends.
     */
    val loaded = MutableLiveData<Boolean>()

    /**
     * Waits for the loading ad and at least 1.5 s, then posts loaded.
     */
    suspend fun loadAds() = AdLoadingAction(this)()
}
