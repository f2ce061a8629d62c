/*
 * Answers OkHttp authentication challenges by retrying the failed request with a fresh bearer
 * token. authenticate reads the stored access token before taking a lock and reads it again inside
 * the lock. If another thread has already replaced the token, it retries with the newer one.
 * Otherwise it refreshes the session synchronously, saves both tokens, sends the new access token
 * to the socket repository and retries with it, while a null result gives up.
 */
package net.zennorel.data.source.remote

import android.content.Context
import app.di.ServiceLocator
import java.io.IOException
import net.zennorel.App
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class TokenAuthenticator(private val context: Context) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val app = context as App
        val authRepository = ServiceLocator.getAuthRepository(app)

        // With no stored token there is nothing to refresh, so null hands the failed response back
        // to the caller.
        val currentToken = authRepository.getAccessToken() ?: return null

        synchronized(this) {
            val newToken = authRepository.getAccessToken()

            // A request that was sent without an Authorization header is not retried.
            if (response.request.header("Authorization") == null) {
                return null
            }

            // Equal tokens mean no other thread refreshed while this one waited for the lock,
            // while unequal tokens mean a refresh already happened, so its token is reused instead
            // of refreshing a second time.
            return if (newToken == currentToken) {
                val refreshedToken = try {
                    authRepository.refreshSession().execute().body()?.let { token ->
                        try {
                            authRepository.saveTokens(accessToken = token.getAccessToken(), refreshToken = token.getRefreshToken())
                            val app = context as App
                            ServiceLocator.getSocketRepository(app, app.applicationScope).sendMessage(token.getAccessToken())
                        } catch (exception: IOException) {
                            exception.printStackTrace()
                        }
                        token.getAccessToken()
                    }
                } catch (exception: IOException) {
                    // A failed refresh call, like a refresh response with no body, gives a null
                    // token and so no retry.
                    exception.printStackTrace()
                    null
                }
                refreshedToken?.let { withToken(response, it) }
            } else {
                withToken(response, newToken)
            }
        }
    }

    private fun withToken(response: Response, token: String?): Request {
        return response.request.newBuilder().apply {
            removeHeader("Authorization")
            header("Authorization", "Bearer $token")
        }.build()
    }

}
