package app.ads.loading

import k.o.p_2
import k.o.w

class NetworkViewModel : w() {

  companion object {
    /**
     * This is the only status value set here, posted once ad loading ends.
     */
    const val STATUS_OK = 1
  }

  val latencyMs = p_2<Long>()
  val statusCode = p_2<Int>()
}
