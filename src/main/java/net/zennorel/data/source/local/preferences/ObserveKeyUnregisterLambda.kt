/*
 * Keeps a preferences instance and a listener, and removes that listener when invoked. The
 * collector and failure cause it receives are ignored.
 */
package net.zennorel.data.source.local.preferences

import android.content.SharedPreferences
import kotlinx.coroutines.flow.FlowCollector

// Unregisters the preference listener once the observing flow completes.
class ObserveKeyUnregisterLambda(
    private val preferences: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener
) {
    suspend operator fun invoke(collector: FlowCollector<*>, cause: Throwable?) {
        return preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
