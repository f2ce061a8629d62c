package net.zennorel.data.source.repositories

import app.di.Result as Resource
import app.profile.PhoneProfileType
import kotlinx.coroutines.flow.Flow

interface SessionRepository {
    fun observeToken(): Flow<String?>

    /**
     * Not suspending and returns no Resource, so callers get no success or failure result.
     */
    fun clearSession()

    fun clearCache()

    val username: String?

    var token: String?

    val session: PhoneProfileType?

    val user: TherapistListItem

    suspend fun refreshToken(): Resource<Unit>

    suspend fun logout(): Resource<Unit>

    suspend fun signIn(username: String): Resource<Unit>

    suspend fun signOut(): Resource<Unit>

    suspend fun saveUsername(username: String): Resource<Unit>

    suspend fun syncData(): Resource<Unit>
}
