/*
 * Declares the user-profile data layer: creating, updating, saving and fetching the profile,
 * storing and reading lists of Language values, DeeplinkData settings, session recording, and the
 * auto-renew and promo flags. The suspending calls report results through Resource, while the
 * setters, getSettings, isPremium and observeAutoRenew run synchronously.
 */
package net.zennorel.data.source.repositories

import java.time.LocalDate
import java.time.LocalDateTime
import java.util.ArrayList
import app.model.DeeplinkData
import app.model.Language
import app.model.UserProfile
import app.di.Result as Resource
import kotlinx.coroutines.flow.Flow

interface UserProfileRepository {
    /**
     * Takes a mutable ArrayList, while getSessions hands back a read-only List.
     */
    suspend fun insertSessions(sessions: ArrayList<Language>): Resource<Unit>
    suspend fun saveSettings(settings: DeeplinkData): Resource<Unit>
    /**
     * Returns null when no settings are available, unlike the suspending calls, which report
     * failures through Resource.
     */
    fun getSettings(): DeeplinkData?
    suspend fun cancelSession(appLevelId: String): Resource<Unit>
    suspend fun deleteSession(appLevelId: String): Resource<Unit>
    /**
     * durationSeconds is in seconds; startedAt is a local date-time with no zone.
     */
    suspend fun recordSession(
        type: String,
        source: String?,
        durationSeconds: Int,
        startedAt: LocalDateTime?
    ): Resource<Unit>
    fun setAutoRenew(autoRenew: Boolean)
    /**
     * Emits auto-renew changes made through setAutoRenew.
     */
    fun observeAutoRenew(): Flow<Boolean?>
    fun setPromoActive(active: Boolean)
    /**
     * Accepts null, unlike saveSettings, which needs a value.
     */
    fun cacheSettings(settings: DeeplinkData?)
    fun isPremium(): Boolean
    /**
     * createProfile takes numberOfHours and therapeuticEqualsUs, while updateProfile takes a
     * required wantMarketing flag instead; nickname is required in both.
     */
    suspend fun createProfile(
        nickname: String,
        email: String?,
        ageGroup: String?,
        birthDate: LocalDate?,
        numberOfHours: Int?,
        therapeuticEqualsUs: Boolean?,
    ): Resource<Unit>
    suspend fun updateProfile(
        nickname: String,
        email: String?,
        ageGroup: String?,
        birthDate: LocalDate?,
        wantMarketing: Boolean,
    ): Resource<Unit>
    suspend fun saveProfile(profile: UserProfile): Resource<Unit>
    suspend fun getProfile(): Resource<UserProfile>
    /**
     * Separate from getProfile; callers should not assume both return the same profile source.
     */
    suspend fun getCurrentProfile(): Resource<UserProfile>
    suspend fun getSessions(): Resource<List<Language>>
}
