package net.zennorel.data.source.local.preferences

import android.content.SharedPreferences
import kotlinx.coroutines.flow.FlowCollector

// Unregisters the preference listener once the observing flow completes.
class ObserveKeyUnregisterLambdaCopy(
    private val preferences: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener
) {
    /**
     * Does the same unregister step as ObserveKeyUnregisterLambda, written as an expression body.
     * It removes the listener whatever collector or cause is passed.
     */
    suspend operator fun invoke(collector: FlowCollector<*>, cause: Throwable?) =
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
}
