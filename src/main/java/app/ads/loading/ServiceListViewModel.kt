package app.ads.loading

import app.config.remote.AppConfigRepository
import app.ads.api.AdNetClient
import com.smart.vpn.fast.proxy.model.ServiceType
import g.a.p0
import k.o.p_2
import k.o.w

/**
 * 服务器类型列表。
 */
class ServiceListViewModel : w() {

  /**
   * 是否加载成功。
   */
  val loadSuccess = p_2<Boolean>()

  /**
   * 是否正在加载服务器类型列表。
   */
  val loading = p_2<Boolean>()

  /**
   * 加载服务类型数据。
   */
  fun loadServiceTypes() {
    loading.k(true)
    e.f.b.d.a.g0(k.i.b.f.w(this), p0.c) {
      val params = HashMap<String, String>()
      val response = AdNetClient.instance.accessAdmin("smart/v1/view-list-ss/", params, ServiceType::class.java)
      // Cleared before loadSuccess is posted, whichever way the request went.
      loading.k(false)
      if (response.code == 0) {
        // The cached serviceType is replaced only on code 0; a null result still counts as
        // success.
        AppConfigRepository.serviceType = response.result as ServiceType?
        loadSuccess.k(true)
      } else {
        loadSuccess.k(false)
      }
    }
  }
}
