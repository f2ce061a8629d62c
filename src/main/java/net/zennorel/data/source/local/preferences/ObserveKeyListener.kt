/*
 * Builds a SharedPreferences change listener that watches one key and, when that key changes,
 * reads the stored value and writes it into a MutableStateFlow. The listener does nothing until it
 * is registered on the preferences, and ObserveKeyUnregisterLambda removes it later.
 */
package net.zennorel.data.source.local.preferences

import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow

// Pushes the current value of [key] into [flow] whenever that preference changes.
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Any> ObserveKeyListener(
    flow: MutableStateFlow<T?>,
    preferences: SharedPreferences,
    key: String,
    defaultValue: T
): SharedPreferences.OnSharedPreferenceChangeListener =
    SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
        if (key == changedKey) {
            // The getter is chosen by defaultValue's runtime type, not by T. For example, a
            // defaultValue of 0 reads getInt and yields 0 if the key was removed. Any other type,
            // such as Double, throws inside the change callback.
            flow.value = when (defaultValue) {
                is String -> preferences.getString(key, defaultValue) as T
                is Int -> preferences.getInt(key, defaultValue) as T
                is Long -> preferences.getLong(key, defaultValue) as T
                is Boolean -> preferences.getBoolean(key, defaultValue) as T
                is Float -> preferences.getFloat(key, defaultValue) as T
                is Set<*> -> preferences.getStringSet(key, defaultValue as Set<String>) as T
                is MutableSet<*> -> preferences.getStringSet(key, defaultValue as MutableSet<String>) as T
                else -> throw IllegalArgumentException("generic type not handle ${T::class.java.name}")
            }
        }
    }
