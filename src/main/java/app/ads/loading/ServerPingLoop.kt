/*
 * Sends a report for one server's IP every 60 seconds until the calling coroutine is cancelled
 * during the delay.
 */
package app.ads.loading

import ads.util.UserReportTask
import com.smart.vpn.fast.proxy.model.ServerIpInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 服务器定时回报，每分钟一次。
 */
class ServerPingLoop(private val server: ServerIpInfo) {

  suspend fun run(scope: CoroutineScope) {
    repeat(Int.MAX_VALUE) {
      scope.launch {
        val si = server
        // Launched in GlobalScope, so a report that has already started keeps running after scope
        // is cancelled.
        GlobalScope.launch(Dispatchers.IO) { UserReportTask(false, si.ip).run() }
      }
      delay(60_000L)
    }
  }
}
