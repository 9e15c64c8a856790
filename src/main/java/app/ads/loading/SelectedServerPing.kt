/*
 * Reports the selected server's IP once on the IO dispatcher, and sends nothing when no server is
 * selected.
 */
package app.ads.loading

import ads.util.UserReportTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 回报当前选中的服务器。
 */
class SelectedServerPing(private val owner: VpnConnectViewModel) {

  suspend fun run() {
    owner.selectedServer?.let {
      val si = it
      GlobalScope.launch(Dispatchers.IO) { UserReportTask(true, si.ip).run() }
    }
  }
}
