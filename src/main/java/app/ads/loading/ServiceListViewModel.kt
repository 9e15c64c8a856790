/*
 * Fetches the service type list on the IO dispatcher and stores it in AppConfigRepository.
 * Progress is reported through loading and the outcome through loadSuccess.
 */
package app.ads.loading

import app.config.remote.AppConfigRepository
import app.ads.api.AdNetClient
import com.smart.vpn.fast.proxy.model.ServiceType
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 服务器类型列表。
 */
class ServiceListViewModel : ViewModel() {

  /**
   * 是否加载成功。
   */
  val loadSuccess = MutableLiveData<Boolean>()

  /**
   * 是否正在加载服务器类型列表。
   */
  val loading = MutableLiveData<Boolean>()

  /**
   * 加载服务类型数据。
   */
  fun loadServiceTypes() {
    // Set before launching, so observers see loading before the request starts.
    loading.postValue(true)
    viewModelScope.launch(Dispatchers.IO) {
      val params = HashMap<String, String>()
      val response = AdNetClient.accessAdmin("smart/v1/view-list-ss/", params, ServiceType::class.java)
      // Cleared before the result is checked, so it turns false on both success and failure.
      loading.postValue(false)
      if (response.code == 0) {
        AppConfigRepository.serviceType = response.result as ServiceType?
        loadSuccess.postValue(true)
      } else {
        loadSuccess.postValue(false)
      }
    }
  }
}
