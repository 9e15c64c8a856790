package app.ads.loading

import ads.util.UserReportTask
import g.a.d1
import g.a.p0

/**
 * 回报当前选中的服务器。
 */
class SelectedServerPing(private val owner: VpnConnectViewModel) {

  suspend fun run() {
    // Nothing is reported without a selection; passes true where the periodic loop passes false.
    owner.selectedServer?.let {
      val si = it
      e.f.b.d.a.g0(d1.e, p0.c, block = UserReportTask(true, si.ip))
    }
  }
}
