/*
 * Logs in a free user, stores the returned token in AppConfigRepository, and resumes the waiting
 * caller with a status code.
 */
package app.ads.loading

import app.config.remote.AppConfigRepository
import app.ads.api.AdNetClient
import com.smart.vpn.fast.proxy.model.Token
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * 免费用户登录，获取 Token。
 */
class FreeLoginTask(private val params: Map<String, String>, private val callback: CancellableContinuation<Int>) {

  suspend fun run() {
    val response = AdNetClient.postForResult("smart/v1/login-free-user/", params, Token::class.java)
    // Code 0 resumes with 0x04 even when the token is null; any other code resumes with 0x01.
    val result: Int = if (response.code == 0) {
      val t = response.result as Token?
      AppConfigRepository.token = t?.token
      0x04
    } else 0x01
    callback.resume(result)
  }
}
