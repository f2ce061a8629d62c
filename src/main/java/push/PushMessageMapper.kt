/*
 * Parses a push's JSON string into PushData with Gson.
 */
package push

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

/**
 * Reads the JSON the app's server puts in a push's data.
 */
class PushMessageMapper {

    private val gson = Gson()

    /** Null when the data is not such a JSON object. */
    fun parse(data: String): PushData? = try {
        // Every PushData field has a default, so Kotlin generates a no-arg constructor and keys
        // missing from the JSON keep their defaults. Malformed JSON raises a subclass of
        // JsonParseException and gives null.
        gson.fromJson(data, PushData::class.java)
    } catch (e: JsonParseException) {
        null
    }
}

data class PushData(
    val type: String = "",
    val title: String = "",
    val body: String = "",
    val deeplink: String? = null,
    val tag: String? = null,
    val messageId: String? = null,
    val payload: JsonElement? = null
)
