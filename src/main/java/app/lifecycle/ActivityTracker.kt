/*
 * Listens to activity lifecycle callbacks and acts only in onActivityStarted, where it stores the
 * started activity in app.currentActivity; every other callback has an empty body.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import net.zennorel.App

/**
 * Keeps track of the most recently started activity.
 */
class ActivityTracker(private val app: App) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        // Each start replaces the previous reference, and no callback in this class clears it.
        app.currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

}
