/*
 * Wraps one private SharedPreferences file with typed getters and putters for any key, a string
 * set for hidden coupons, and Flow observers for the passcode, analyzed-dream and show-review
 * keys. Every putter commits synchronously. The observers are built on observeKey, which reads
 * values through getValue and listens for changes to its one key.
 */
package net.zennorel.data.source.local.preferences

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class PreferencesHelper(context: Context) {
    companion object {
        const val TOKEN = "PREF_KEY_TOKEN"
        const val REFRESH_TOKEN = "PREF_KEY_REFRESH_TOKEN"
        const val ROLE = "PREF_KEY_ROLE"
        const val DEEPLINK_DATA = "PREF_KEY_DEEPLINK_DATA"
        const val PASSCODE = "PREF_PASSCODE"
        const val SHOW_REVIEW = "PREF_SHOW_REVIEW"
        const val SHOW_EXTERNAL_RATE = "PREF_SHOW_EXTERNAL_RATE"
        const val PURCHASE_DISCOUNT = "PREF_KEY_PURCHASE_DISCOUNT"
        private const val PREFS_NAME = "pb_pref_file"
        const val BOOKED_SESSIONS_COUNT = "BOOKED_SESSIONS_COUNT"
        const val HIDDEN_COUPONS = "PREF_KEY_HIDDEN_COUPONS"

        const val FIRST_LAUNCH = "PREF_FIRST_LAUNCH"

        const val ANALYZED_DREAM = "PREF_ANALYZED_DREAM"
        const val UUID = "PREF_KEY_UUID"

    }

    private var prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Returns null when the key was never written or was removed by calling putString with null.
     */
    fun getString(pKey: String): String? {
        return prefs.getString(pKey, null)
    }

    fun getBoolean(pKey: String, pDefaultValue: Boolean): Boolean {
        return prefs.getBoolean(pKey, pDefaultValue)
    }

    /**
     * Takes the default before the key, the reverse of getBoolean; putInt likewise takes the value
     * first.
     */
    fun getInt(pDefaultValue: Int, pKey: String): Int {
        return prefs.getInt(pKey, pDefaultValue)
    }

    fun putString(pKey: String, pValue: String?) {
        val editor = prefs.edit()
        editor.putString(pKey, pValue)
        // commit writes to disk on the calling thread and blocks until it finishes, so callers on
        // the main thread pay that cost.
        editor.commit()
    }

    fun putInt(pValue: Int, pKey: String) {
        val editor = prefs.edit()
        editor.putInt(pKey, pValue)
        editor.commit()
    }

    fun putBoolean(pKey: String, pValue: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(pKey, pValue)
        editor.commit()
    }


    fun getHiddenCoupons(pSet: Set<String>): Set<String>? {
        // pSet is returned when nothing is stored; under the SharedPreferences contract, the
        // returned set must not be modified.
        return prefs.getStringSet(HIDDEN_COUPONS, pSet)
    }

    fun setHiddenCoupons(coupons: Set<String>) {
        val editor = prefs.edit()
        editor.putStringSet(HIDDEN_COUPONS, coupons)
        editor.commit()
    }

    fun observePasscode(): Flow<String?> = prefs.observeKey(PASSCODE, "")

    /**
     * Emits -1 while the key is absent; the Int? type of the Flow never actually carries null.
     */
    fun observeAnalyzedDream(): Flow<Int?> = prefs.observeKey(ANALYZED_DREAM, -1)

    fun observeShowReview(): Flow<Boolean?> = prefs.observeKey(SHOW_REVIEW, false)
}

// Emits the current value of the key and every later change; the listener is removed when collection ends.
inline fun <reified T : Any> SharedPreferences.observeKey(key: String, default: T): Flow<T> {
    return flow<T> {
        // The first value is read when collection starts. A StateFlow skips a value equal to its
        // current one, so rewriting the same value emits nothing.
        val state = MutableStateFlow(getValue(key, default))
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
            if (key == changedKey) {
                state.value = getValue(key, default)
            }
        }
        // Each collection registers its own listener when it starts.
        registerOnSharedPreferenceChangeListener(listener)
        // A StateFlow never completes, so the listener is removed only when collection is cancelled.
        try {
            emitAll(state)
        } finally {
            unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
}

/**
 * Picks the getter from the runtime type of default, not from T: observeKey(ANALYZED_DREAM, -1)
 * has an Int default, so it goes through getInt. A default of any other type, such as Double,
 * throws IllegalArgumentException. A stored value of a different type makes the getter throw
 * ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Any> SharedPreferences.getValue(key: String, default: T): T =
    when (default) {
        is String -> getString(key, default) as T
        is Int -> getInt(key, default) as T
        is Long -> getLong(key, default) as T
        is Boolean -> getBoolean(key, default) as T
        is Float -> getFloat(key, default) as T
        is Set<*> -> getStringSet(key, default as Set<String>) as T
        is MutableSet<*> -> getStringSet(key, default as MutableSet<String>) as T
        else -> throw IllegalArgumentException("generic type not handle ${T::class.java.name}")
    }
