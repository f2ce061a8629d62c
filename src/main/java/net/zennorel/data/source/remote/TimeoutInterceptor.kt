package net.zennorel.data.source.remote

import android.text.TextUtils
import h9.G_2
import h9.x_2
import java.io.IOException
import java.util.concurrent.TimeUnit
import m9.g_2

/*
 In your service interface you have to add an annotation to change the timeout (values in milliseconds).
 Example:

 @Headers(
    value = ["CONNECT_TIMEOUT:20000", "READ_TIMEOUT:20000", "WRITE_TIMEOUT:20000"]
 )

 */

class TimeoutInterceptor : x_2 {

    companion object {
        const val CONNECT_TIMEOUT = "CONNECT_TIMEOUT"
        const val READ_TIMEOUT = "READ_TIMEOUT"
        const val WRITE_TIMEOUT = "WRITE_TIMEOUT"
        const val MULTIPART = "multipart"
    }

    /**
     * Per-request timeouts in milliseconds come from the CONNECT_TIMEOUT, READ_TIMEOUT and
     * WRITE_TIMEOUT headers; a missing or empty header keeps the chain's own value.
     */
    @Throws(IOException::class)
    override fun a(chain: g_2): G_2 {

        val request = chain.e

        val connectTimeoutHeaderValue: String? = request.a(CONNECT_TIMEOUT)
        val readTimeoutHeaderValue: String? = request.a(READ_TIMEOUT)
        val writeTimeoutHeaderValue: String? = request.a(WRITE_TIMEOUT)


        // The header must be a whole number; "20000" gives 20000 ms, while "20s" makes toInt()
        // throw NumberFormatException and the call fails.
        val connectTimeoutValue = if (!TextUtils.isEmpty(connectTimeoutHeaderValue)) {
            connectTimeoutHeaderValue!!.toInt()
        } else {
            chain.f
        }

        val readTimeoutValue = if (!TextUtils.isEmpty(readTimeoutHeaderValue)) {
            readTimeoutHeaderValue!!.toInt()
        } else {
            chain.g
        }

        val writeTimeoutValue = if (!TextUtils.isEmpty(writeTimeoutHeaderValue)) {
            writeTimeoutHeaderValue!!.toInt()
        } else {
            chain.h
        }

        // The builder's result is discarded, so the request sent below still carries these
        // headers.
        request.b().apply {
            //builder without the headers that only set the timeout values; the original request is sent on
            d(CONNECT_TIMEOUT)
            d(READ_TIMEOUT)
            d(WRITE_TIMEOUT)
            d(MULTIPART)
        }

        // The three timeouts are applied to the chain before the request is passed on.
        return chain
            .c(connectTimeoutValue, TimeUnit.MILLISECONDS)
            .d(readTimeoutValue, TimeUnit.MILLISECONDS)
            .e(writeTimeoutValue, TimeUnit.MILLISECONDS)
            .b(request)
    }
}
