/*
 * Finishes activities taken from the end of ActivityTracker's list, going back either one screen
 * or down to home.
 */
package app.nav

import app.common.lib.base.config.util.ActivityTracker
import com.smart.vpn.fast.proxy.ui.MainActivity

/**
 * Moves between screens through the activities that ActivityTracker holds.
 */
object AppNavigator {

    /** Closes the screen on top. */
    fun navigateBack() {
        // finish() leaves the activity in the list until it is destroyed, so two quick calls both
        // finish the same activity.
        ActivityTracker.activities.lastOrNull()?.finish()
    }

    /** Closes every screen above the home screen. */
    fun navigateHome() {
        // Walks back from the newest activity and stops at the first MainActivity. When no
        // MainActivity is in the list, every activity is finished.
        ActivityTracker.activities.takeLastWhile { it !is MainActivity }.forEach { it.finish() }
    }
}
