/*
 * Finishes the splash. It clears the ad dialog reference, opens MainActivity with a slide
 * transition only while AppState.visible is false, and always finishes SplashActivity.
 */
package app.splash

import android.content.Intent
import ads.util.AppState
import com.smart.vpn.fast.proxy.R
import com.smart.vpn.fast.proxy.ui.MainActivity
import com.smart.vpn.fast.proxy.ui.SplashActivity

class SplashFinishAction(private val splashActivity: SplashActivity) : () -> Unit {
    override fun invoke() {
        splashActivity.adDialog = null

        if (!AppState.visible) {
            val mainIntent = Intent(splashActivity, MainActivity::class.java)
            splashActivity.startActivity(mainIntent)
            splashActivity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }

        splashActivity.finish()
    }
}
