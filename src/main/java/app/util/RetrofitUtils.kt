/*
 * Helpers for OkHttp request bodies used with Retrofit, for Gson parsing of error bodies, and for
 * retrying suspend calls that return Result. The shared gson instance is used only for parsing
 * error bodies. The JSON request builder creates its own null-serializing Gson each time it is
 * called.
 */
package app.util

import app.di.Result
import app.model.UserInfoRequest
import app.response.ApiError
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.delay
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Retrofit util functions
 */
object RetrofitUtils {

    val gson = Gson()

    fun parseResponse(errorBody: ResponseBody?): ApiError? {
        return try {
            // Only JsonSyntaxException is caught here, so malformed JSON yields null and other
            // exceptions propagate.
            gson.fromJson(errorBody?.string(), ApiError::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    /**
     * Transform file to an octet-stream request body
     *
     * @param path path of the file to read
     */
    fun fileToRequestBody(path: String): RequestBody {
        var rawData: ByteArray
        val file = File(path)
        // The whole file is loaded into memory, and its size comes from File.length converted to
        // Int.
        val size = file.length().toInt()
        rawData = ByteArray(size)
        try {
            val buf = BufferedInputStream(FileInputStream(file))
            buf.read(rawData, 0, rawData.size)
            buf.close()
        } catch (e: IOException) {
            e.printStackTrace()
            // On an IOException, the request is still built, but with an empty body.
            rawData = ByteArray(0)
        }
        return RequestBody.create("application/octet-stream".toMediaTypeOrNull(), rawData)
    }

    /**
     * With serializeNulls, null fields are written as JSON null instead of being omitted.
     */
    fun toJsonRequestBody(userInfoRequest: UserInfoRequest) = GsonBuilder()
        .serializeNulls()
        .create()
        .toJson(userInfoRequest)
        .toRequestBody("application/json".toMediaTypeOrNull())

    suspend fun <T> retry(
        maxAttempts: Int,
        delayMillis: Long,
        block: suspend () -> Result<T?>
    ): Result<T?> {

        // The first maxAttempts - 1 tries return early on Result.Success and otherwise wait
        // delayMillis. For example, maxAttempts = 3 gives two guarded tries, then a third. If
        // maxAttempts is 1 or less, the loop does not run.
        repeat(maxAttempts - 1) {
            val attempt = block()

            if (attempt is Result.Success) {
                return attempt
            }

            delay(delayMillis)
        }

        // The final attempt is returned whatever its outcome.
        return block.invoke()
    }
}
