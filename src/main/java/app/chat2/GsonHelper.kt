/*
 * Gives subclasses one private Gson instance for JSON decoding and encoding.
 */
package app.chat2

import com.google.gson.Gson

open class GsonHelper {
    private val gson = Gson()

    /**
     * Returns Any?, so callers must cast the result, as ActionResponseParser does.
     */
    fun fromJson(clazz: Class<*>, value: String): Any? = gson.fromJson(value, clazz)

    fun toJson(value: Any): String? = gson.toJson(value)
}
