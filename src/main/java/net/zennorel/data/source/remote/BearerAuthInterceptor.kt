/*
 * An OkHttp interceptor that copies each outgoing request, adds the token read from preferences in
 * the "Bearer" scheme, and passes the copy on down the chain.
 */
package net.zennorel.data.source.remote

import android.content.Context
import java.io.IOException
import net.zennorel.data.source.local.preferences.PreferencesHelper
import okhttp3.Interceptor
import okhttp3.Response

// Adds the stored access token to every request of the CMS client, as "Bearer <token>"
class BearerAuthInterceptor(context: Context) : Interceptor {

    /**
     * Built once per interceptor, but the token is read again on every request, so a newly stored
     * token applies from the next call.
     */
    private val preferencesHelper = PreferencesHelper(context)

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The builder's header call replaces any Authorization value already on the request
        // instead of adding a second one.
        val builder = chain.request().newBuilder()
        // Without a stored token the request goes out as it is.
        preferencesHelper.getString(PreferencesHelper.TOKEN)?.let { token ->
            builder.header("Authorization", "Bearer $token")
        }
        return chain.proceed(builder.build())
    }
}
