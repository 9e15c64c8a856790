/*
 * Logs an analytics event with a situation parameter each time the drawer finishes closing;
 * opening, sliding and state changes are left empty and log nothing.
 */
package app.splash

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.analytics.AnalyticsHelper

/**
 * Drawer listener that reports the "back_useful" analytics event.
 */
class DrawerAnalyticsListener : DrawerLayout.DrawerListener {
    override fun onDrawerStateChanged(i: Int) {}
    override fun onDrawerSlide(drawerView: View, f: Float) {}
    override fun onDrawerOpened(drawerView: View) {}
    override fun onDrawerClosed(drawerView: View) {
        AnalyticsHelper.logEventWithParam("back_useful", "situation", "setting")
    }
}
