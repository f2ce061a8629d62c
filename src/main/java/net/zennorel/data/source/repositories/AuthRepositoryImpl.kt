/*
 * Implements AuthRepository over local storage and the remote API: saveTokens writes both tokens
 * locally, and refreshSession returns a Retrofit call carrying the stored version name, which the
 * caller must execute or enqueue.
 */
package net.zennorel.data.source.repositories

import auth.AuthResponse
import net.zennorel.data.source.local.LocalDataSource
import net.zennorel.data.source.remote.RemoteApi

class AuthRepositoryImpl(
    private val remoteDataSource: RemoteApi,
    private val localDataSource: LocalDataSource
) : AuthRepository {
    override fun saveTokens(accessToken: String?, refreshToken: String?) {
        localDataSource.setToken(accessToken)
        localDataSource.setSessionToken(refreshToken)
    }


    override fun refreshSession(): retrofit2.Call<AuthResponse> {
        val version = localDataSource.getVersionName()
        return remoteDataSource.oauthRefreshSync(version)
    }

    override fun getAccessToken(): String? {
        // Answers with localDataSource.getName(), while saveTokens writes through setToken and
        // setSessionToken.
        return localDataSource.getName()
    }

}
