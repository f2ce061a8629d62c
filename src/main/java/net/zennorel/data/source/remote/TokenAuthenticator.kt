package net.zennorel.data.source.remote

import android.content.Context
import app.di.ServiceLocator
import h9.C_2
import h9.G_2
import h9.J_2
import h9.c_2
import java.io.IOException
import net.zennorel.App

class TokenAuthenticator(private val context: Context) : c_2 {

    /**
     * Returns null to give up on the 401, or a copy of the request with a Bearer token to retry
     * it.
     */
    override fun b(route: J_2?, response: G_2): C_2? {
        val app = context as App
        val authRepository = ServiceLocator.getAuthRepository(app)

        // With no stored token there is nothing to refresh, so the request is not retried.
        val currentToken = authRepository.getAccessToken() ?: return null

        // Only one thread refreshes at a time; a thread that waited finds a changed token and
        // retries with it instead of refreshing again.
        synchronized(this) {
            val newToken = authRepository.getAccessToken()

            // A request sent without Authorization is not retried.
            if (response.a.a("Authorization") == null) {
                return null
            }

            return if (newToken == currentToken) {
                // On IOException, or when the refresh body is empty, null is returned and the 401
                // stands.
                val refreshedToken = try {
                    authRepository.refreshSession().d().b?.let { token ->
                        try {
                            authRepository.saveTokens(newAccessToken = token.accessToken, newRefreshToken = token.refreshToken)
                            val app = context as App
                            ServiceLocator.getSocketRepository(app, app.applicationScope).sendMessage(token.accessToken!!)
                        } catch (exception: IOException) {
                            exception.printStackTrace()
                        }
                        token.accessToken
                    }
                } catch (exception: IOException) {
                    exception.printStackTrace()
                    null
                }
                refreshedToken?.let { withToken(response, it) }
            } else {
                withToken(response, newToken)
            }
        }
    }

    /**
     * Any existing Authorization header is removed first so the request carries exactly one.
     */
    private fun withToken(response: G_2, token: String?): C_2 {
        return response.a.b().apply {
            d("Authorization")
            c.a("Authorization", "Bearer $token")
        }.a()
    }

}
