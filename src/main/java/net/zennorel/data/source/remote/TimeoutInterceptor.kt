/*
 * Lets a request set its own connect, read and write timeouts in milliseconds through the
 * CONNECT_TIMEOUT, READ_TIMEOUT and WRITE_TIMEOUT headers. intercept reads the three headers,
 * falls back to the chain's current value for any header that is missing or empty, and sends the
 * request on a chain copy that carries those timeouts.
 */
package net.zennorel.data.source.remote

import android.text.TextUtils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

/*
 In your service interface you have to add an annotation to change the timeout (values in milliseconds).
 Example:

 @Headers(
    value = ["CONNECT_TIMEOUT:20000", "READ_TIMEOUT:20000", "WRITE_TIMEOUT:20000"]
 )

 */

class TimeoutInterceptor : Interceptor {

    companion object {
        const val CONNECT_TIMEOUT = "CONNECT_TIMEOUT"
        const val READ_TIMEOUT = "READ_TIMEOUT"
        const val WRITE_TIMEOUT = "WRITE_TIMEOUT"
        const val MULTIPART = "multipart"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()

        // header returns null when the request has no header of that name, and the value is the
        // text after the colon in the @Headers entry, so "READ_TIMEOUT:20000" gives "20000".
        val connectTimeoutHeaderValue: String? = request.header(CONNECT_TIMEOUT)
        val readTimeoutHeaderValue: String? = request.header(READ_TIMEOUT)
        val writeTimeoutHeaderValue: String? = request.header(WRITE_TIMEOUT)


        // TextUtils.isEmpty is true for both null and "", so only a non-empty value is parsed;
        // toInt throws NumberFormatException for text that is not a whole number, such as "20s",
        // and that exception fails the call.
        val connectTimeoutValue = if (!TextUtils.isEmpty(connectTimeoutHeaderValue)) {
            connectTimeoutHeaderValue!!.toInt()
        } else {
            chain.connectTimeoutMillis()
        }

        val readTimeoutValue = if (!TextUtils.isEmpty(readTimeoutHeaderValue)) {
            readTimeoutHeaderValue!!.toInt()
        } else {
            chain.readTimeoutMillis()
        }

        val writeTimeoutValue = if (!TextUtils.isEmpty(writeTimeoutHeaderValue)) {
            writeTimeoutHeaderValue!!.toInt()
        } else {
            chain.writeTimeoutMillis()
        }

        request.newBuilder().apply {
            //builder without the headers that only set the timeout values; the original request is sent on
            removeHeader(CONNECT_TIMEOUT)
            removeHeader(READ_TIMEOUT)
            removeHeader(WRITE_TIMEOUT)
            removeHeader(MULTIPART)
        }

        // Each withXxxTimeout returns a new chain with only that setting changed, so the values
        // hold for this call alone and the client's defaults stay as they are; for example, a lone
        // READ_TIMEOUT of 20000 waits 20 s per read while connect and write keep the chain's
        // values.
        return chain
            .withConnectTimeout(connectTimeoutValue, TimeUnit.MILLISECONDS)
            .withReadTimeout(readTimeoutValue, TimeUnit.MILLISECONDS)
            .withWriteTimeout(writeTimeoutValue, TimeUnit.MILLISECONDS)
            .proceed(request)
    }
}
