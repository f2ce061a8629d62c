// Stand-in of the app's servers, part 3 (an area of StandInServer): the dream API's images and
// assessments (api/v2/), the images' files, and the main API's smaller profile and push calls
// (support id, app version, notification setting, deep-link data, push opened, pushes off,
// therapists' profile views).
// What the app sent is kept per account and written to the server's log.
package standin

import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.temporal.ChronoUnit
import javax.imageio.ImageIO
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

class Extras(private val server: StandInServer) {

    /** The support conversation's id (Freshchat restore id) each account sent. */
    val supportIds = HashMap<Account, String>()

    /** The app version each account's app reported (its "version" header). */
    val appVersions = HashMap<Account, String>()

    /** The therapists' profile views each account's app counted, by therapist uuid. */
    val profileViews = HashMap<Account, MutableMap<String, Int>>()

    /** Whether pushes are on, by account and device (os_identifier). */
    val notifications = HashMap<Pair<Account, String>, Boolean>()

    // The generated dream images by image id (1, 2, ...): the picture and its share card
    private val images = ArrayList<Pair<ByteArray, ByteArray>>()

    // When each account's images were made, for the free weekly allowance
    private val madeAt = HashMap<Account, MutableList<Instant>>()

    fun serve(call: Call): Any? {
        val path = call.path
        if (path.startsWith("dream-images/")) return imageFile(path.removePrefix("dream-images/"))
        if (path.startsWith("videos/")) return episodeFile(path.removePrefix("videos/"))
        return when {
            path.startsWith("api/v2/dreams/image/") -> dreamImage(call, server.account(call), path.removePrefix("api/v2/dreams/image/"))
            path.startsWith("api/v2/assessment/") -> assessment(call, server.account(call), path.removePrefix("api/v2/assessment/"))
            else -> mainApi(call)
        }
    }

    private fun mainApi(call: Call): Any? = when ("${call.method} ${call.path}") {
        "PUT users/profile/freshchat_id" -> server.account(call).let {
            val id = call.query("freshchat_id") ?: throw ApiFailure(400, 400, "freshchat_id is missing")
            supportIds[it] = id
            logged("support id of ${it.phone}: $id")
        }
        "PATCH users/profile/app_version" -> server.account(call).let {
            val version = call.header("version") ?: throw ApiFailure(400, 400, "The version header is missing")
            appVersions[it] = version
            logged("app version of ${it.phone}: $version")
        }
        "PATCH users/profile/notifications" -> server.account(call).let {
            val device = call.query("os_identifier") ?: throw ApiFailure(400, 400, "os_identifier is missing")
            notifications[it to device] = call.query("enabled").toBoolean()
            logged("pushes of ${it.phone} on $device: ${call.query("enabled")}")
        }
        "PUT push-notifications/status" -> server.account(call).let {
            val device = call.query("os_identifier") ?: throw ApiFailure(400, 400, "os_identifier is missing")
            notifications[it to device] = false
            logged("pushes of ${it.phone} on $device: false")
        }
        "POST push-notifications/check" -> server.account(call).let {
            logged("push ${server.field(call.body, "pushId")} opened by ${it.phone}")
        }
        // The profile views counted since the last batch: {views: [{viewCount, expertUuid}]}
        "POST therapists/services/impression" -> server.account(call).let {
            val views = server.gson.fromJson(call.body, JsonObject::class.java)?.getAsJsonArray("views") ?: throw ApiFailure(400, 400, "views is missing")
            val counts = profileViews.getOrPut(it) { HashMap() }
            views.map { view -> view.asJsonObject }.forEach { view -> counts.merge(view["expertUuid"].asString, view["viewCount"].asInt, Int::plus) }
            logged("profile views of ${it.phone}: ${views.joinToString { view -> "${view.asJsonObject["expertUuid"].asString} x${view.asJsonObject["viewCount"].asInt}" }}")
        }
        "POST deeplinks" -> server.account(call).let {
            if (call.header("x-client-id") != it.uuid) throw ApiFailure(403, 403, "x-client-id is not the user's")
            val data = server.gson.fromJson(call.body, JsonObject::class.java)
            logged("deep link of ${it.phone}: ${data["type"]?.asString} ${data["source"]?.asString}/${data["campaign"]?.asString} ${data["dlUrl"]?.asString}")
        }
        else -> null
    }

    private fun logged(line: String): Map<String, Any> {
        server.log.add(line)
        println("[stand-in] $line")
        return emptyMap()
    }

    private fun dream(account: Account, id: Int?): Pair<MutableList<Map<String, Any?>>, Map<String, Any?>> {
        val own = server.dreams.getOrPut(account) { mutableListOf() }
        return own to (own.find { it["id"] == id } ?: throw ApiFailure(404, 404, "No such dream"))
    }

    private fun replace(own: MutableList<Map<String, Any?>>, dream: Map<String, Any?>, changes: Map<String, Any?>) {
        own[own.indexOf(dream)] = dream + changes
    }

    /**
     * POST dreams/image/ {dream}: the dream's image, made at once from its text (a dream that has
     * one gets it again); one free image a week, then the refusal {notice, code: LimitReached}.
     * GET dreams/image/{id}/: an image made before.
     */
    private fun dreamImage(call: Call, account: Account, rest: String): Any {
        if (call.method == "GET") {
            val id = rest.trimEnd('/').toIntOrNull()
            val dream = server.dreams[account].orEmpty().find { (it["main_image"] as? String)?.endsWith("/dream-images/$id.png") == true }
                ?: throw ApiFailure(404, 404, "No such image")
            return mapOf("id" to id, "state" to dream["state"], "file" to dream["main_image"])
        }
        if (call.method != "POST" || rest.isNotEmpty()) throw ApiFailure(405, 405, "${call.method} /${call.path} is not allowed")
        val (own, dream) = dream(account, server.gson.fromJson(call.body, JsonObject::class.java)?.get("dream")?.asInt)
        (dream["main_image"] as? String)?.let { return mapOf("id" to it.substringAfterLast('/').removeSuffix(".png").toInt(), "state" to COMPLETED, "file" to it) }
        val made = madeAt.getOrPut(account) { mutableListOf() }
        if (made.count { it.isAfter(Instant.now().minus(7, ChronoUnit.DAYS)) } >= FREE_IMAGES_A_WEEK) {
            logged("image of dream ${dream["id"]} refused to ${account.phone}: limit reached")
            return MockResponse().setResponseCode(403).setHeader("Content-Type", "application/json")
                .setBody(server.gson.toJson(mapOf("notice" to "The free images of this week are used", "code" to "LimitReached")))
        }
        val text = dream["user_prompt"] as String
        images.add(png(text, 256, 256) to png(text, 540, 960))
        made.add(Instant.now())
        val id = images.size
        val file = server.server.url("/dream-images/$id.png").toString()
        replace(own, dream, mapOf("main_image" to file, "share_image" to server.server.url("/dream-images/$id-share.png").toString(), "state" to COMPLETED))
        logged("image $id of dream ${dream["id"]} made for ${account.phone}")
        return mapOf("id" to id, "state" to COMPLETED, "file" to file)
    }

    private fun imageFile(name: String): MockResponse {
        val id = name.removeSuffix(".png").removeSuffix("-share").toIntOrNull()
        val image = images.getOrNull((id ?: 0) - 1) ?: throw ApiFailure(404, 404, "No such image")
        return MockResponse().setHeader("Content-Type", "image/png")
            .setBody(Buffer().write(if (name.endsWith("-share.png")) image.second else image.first))
    }

    /**
     * An episode's media file (the seed's video_url "videos/ID.wav"): two seconds of the episode's
     * own tone, 8 kHz 8-bit mono PCM in a WAV file.
     */
    private fun episodeFile(name: String): MockResponse {
        val id = name.removeSuffix(".wav").toIntOrNull()
        server.seed.getAsJsonArray("episodes").find { it.asJsonObject["id"].asInt == id } ?: throw ApiFailure(404, 404, "No such episode")
        val rate = 8000
        val samples = ByteArray(2 * rate) { (128 + 100 * Math.sin(2 * Math.PI * 110 * (1 + id!! % 5) * it / rate)).toInt().toByte() }
        val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + samples.size).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(samples.size)
        return MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(header.array()).write(samples))
    }

    // A picture made from the dream's text: a sky whose colours and stars follow the words
    private fun png(text: String, width: Int, height: Int): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        val hash = text.hashCode()
        graphics.paint = java.awt.GradientPaint(0f, 0f, Color(hash and 0x7f7f7f), 0f, height.toFloat(), Color(hash.inv() and 0xffffff))
        graphics.fillRect(0, 0, width, height)
        graphics.color = Color.WHITE
        text.split(' ').forEach { word ->
            val h = word.hashCode()
            graphics.fillOval(Math.floorMod(h, width), Math.floorMod(h / width, height), 3 + word.length, 3 + word.length)
        }
        graphics.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /**
     * POST assessment/ {dream, them_mood, sleep_quality, clarity_of_dream}: a dream's first
     * assessment; PATCH assessment/{dream_id}/: a change of it. Each value is 0 to 10.
     */
    private fun assessment(call: Call, account: Account, rest: String): Any {
        val request = server.gson.fromJson(call.body, JsonObject::class.java) ?: throw ApiFailure(400, 400, "The body is missing")
        val values = listOf("them_mood", "sleep_quality", "clarity_of_dream").associateWith {
            request[it]?.asInt?.takeIf { value -> value in 0..10 } ?: throw ApiFailure(400, 400, "$it must be 0 to 10")
        }
        val (own, dream) = when (call.method) {
            "POST" -> dream(account, request["dream"]?.asInt).also {
                if (it.second["assessment"] != null) throw ApiFailure(400, 400, "The dream is assessed already")
            }
            "PATCH" -> dream(account, rest.trimEnd('/').toIntOrNull()).also {
                if (it.second["assessment"] == null) throw ApiFailure(404, 404, "The dream has no assessment")
            }
            else -> throw ApiFailure(405, 405, "${call.method} /${call.path} is not allowed")
        }
        replace(own, dream, mapOf("assessment" to values))
        logged("assessment of dream ${dream["id"]} by ${account.phone}: ${values.values.joinToString("/")}")
        return values
    }

    private companion object {
        const val COMPLETED = 3
        const val FREE_IMAGES_A_WEEK = 1
    }
}
