/*
 * Rebuilds each outgoing OkHttp request with the header set before passing it down the chain;
 * keeps no state.
 */
package net.zennorel.data.source.remote

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

// Adds the API version header to every request
class VersionHeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // header() replaces any existing value of that name rather than adding a second one.
        builder.header("version", "1.9")
        return chain.proceed(builder.build())
    }
}
