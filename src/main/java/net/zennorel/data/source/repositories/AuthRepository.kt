/*
 * Declares reading the access token, saving both tokens, and building a session-refresh call.
 */
package net.zennorel.data.source.repositories

import auth.AuthResponse

interface AuthRepository {


    fun getAccessToken(): String?

    fun saveTokens(accessToken: String?, refreshToken: String?)
    fun refreshSession(): retrofit2.Call<AuthResponse>

}
