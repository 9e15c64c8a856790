/*
 * Adds each activity to one shared list when it is created and removes it when it is destroyed, so
 * the list stays in creation order. The list sits in the companion, so every registered instance
 * writes to the same list. AppNavigator reads it to find the top screen or the screens above home.
 * The other lifecycle callbacks do nothing.
 */
package app.common.lib.base.config.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the activities that are alive, oldest first, for AppNavigator.
 */
class ActivityTracker : Application.ActivityLifecycleCallbacks {

    companion object {
        val activities = ArrayList<Activity>()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
