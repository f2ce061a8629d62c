/*
 * Declares the profile and session contract: the token can be read, set or observed, and each
 * suspending account operation reports its outcome through a Resource<Unit>.
 */
package net.zennorel.data.source.repositories

import app.di.Result as Resource
import app.model.UserProfile
import app.profile.PhoneProfileType
import kotlinx.coroutines.flow.Flow

interface ProfileRepository {
    /**
     * Observes the token over time, unlike getToken, which reads it once.
     */
    fun observeToken(): Flow<String?>

    fun clearSession()

    fun clearCache()

    fun getUsername(): String?

    fun getToken(): String?

    fun setToken(token: String?)

    val session: PhoneProfileType?

    fun getUser(): Flow<UserProfile?>

    suspend fun refreshToken(): Resource<Unit>

    suspend fun logout(): Resource<Unit>

    suspend fun signIn(username: String): Resource<Unit>

    suspend fun signOut(): Resource<Unit>

    suspend fun saveUsername(username: String): Resource<Unit>

    suspend fun syncData(): Resource<Unit>
}
