package app.ads.loading

import ads.util.UserReportTask
import com.smart.vpn.fast.proxy.model.ServerIpInfo
import g.a.d1
import g.a.g0
import g.a.p0

/**
 * 服务器定时回报，每分钟一次。
 */
class ServerPingLoop(private val server: ServerIpInfo) {

  suspend fun run(scope: g0) {
    // Int.MAX_VALUE rounds, 60_000 ms apart, always reporting the ip of the server given at
    // construction.
    repeat(Int.MAX_VALUE) {
      e.f.b.d.a.g0(scope) {
        val si = server
        e.f.b.d.a.g0(d1.e, p0.c, block = UserReportTask(false, si.ip))
      }
      e.f.b.d.a.y(60_000L)
    }
  }
}
