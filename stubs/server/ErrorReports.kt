// Stand-in of the error-report service that the app's error logger (Sentry) reports to: Sentry's
// envelope endpoint, POST /api/{project}/envelope/, served by the stand-in server. `dsn` is the
// address a build gives Sentry (the manifest's io.sentry.dsn), with the project's key. It takes
// the envelopes the Sentry SDK sends (gzip-compressed or plain), refuses an unknown key, and keeps
// the events they carry (the event JSON as sent), in the order they came.
package standin

import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream

class ErrorReports(private val server: StandInServer) {

    private val project = "1"
    private val key = UUID.randomUUID().toString().replace("-", "")

    /** The events received, each as its JSON. */
    val events = CopyOnWriteArrayList<JsonObject>()

    /** The project's DSN: the stand-in's address with the project's key and id. */
    val dsn: String
        get() = server.server.url("/").let { "${it.scheme}://$key@${it.host}:${it.port}/$project" }

    fun serve(call: Call): Any? {
        if ("${call.method} ${call.path}" != "POST api/$project/envelope/") return null
        // X-Sentry-Auth: Sentry sentry_version=7,sentry_client=...,sentry_key=KEY
        val auth = call.header("X-Sentry-Auth").orEmpty().substringAfter(' ').split(',')
        if ("sentry_key=$key" !in auth) throw ApiFailure(401, 401, "Unknown project key")
        val body = if (call.header("Content-Encoding") == "gzip") GZIPInputStream(call.bytes.inputStream()).readBytes() else call.bytes
        // An envelope: its header line, then each item's header line and payload (of the item's
        // length, or up to the next line break)
        var at = 0
        fun line(length: Int? = null): String {
            val end = length?.let { at + it } ?: body.indexOf('\n'.code.toByte(), at).takeIf { it >= 0 } ?: body.size
            return String(body, at, end - at).also { at = end + 1 }
        }
        val header = server.gson.fromJson(line(), JsonObject::class.java)
        while (at < body.size) {
            val item = server.gson.fromJson(line(), JsonObject::class.java) ?: continue
            val payload = line(item["length"]?.asInt)
            // Only items of type "event" are kept here; other envelope items, such as
            // transactions, sessions or attachments, are read past and dropped, whereas Sentry
            // stores those too.
            if (item["type"].asString == "event") events.add(server.gson.fromJson(payload, JsonObject::class.java))
        }
        return mapOf("id" to header["event_id"]?.asString)
    }

    private fun ByteArray.indexOf(byte: Byte, from: Int) = (from until size).firstOrNull { this[it] == byte } ?: -1
}
