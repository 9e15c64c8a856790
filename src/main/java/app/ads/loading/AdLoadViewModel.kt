package app.ads.loading

import k.o.p_2
import k.o.w

class AdLoadViewModel : w() {
    /**
     * Set to true by AdLoadingAction once its wait ends.
     */
    val loaded = p_2<Boolean>()
}
