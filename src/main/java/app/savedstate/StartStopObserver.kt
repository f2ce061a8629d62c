/*
 * Mirrors a lifecycle's start and stop events into the registry's isStarted flag: ON_START sets it
 * true, ON_STOP sets it false, and other events leave it unchanged.
 */
package app.savedstate

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class StartStopObserver(private val mOwner: SavedStateRegistry) :
    LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            mOwner.isStarted = true
        } else if (event == Lifecycle.Event.ON_STOP) {
            mOwner.isStarted = false
        }
    }
}
