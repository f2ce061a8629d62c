// Stand-in of the app's servers, the therapists area of the main REST API: the catalogue (narrowed
// by the questionnaire's topic and the user's languages, paged), new therapists and therapists of
// the day, a therapist's profile and reviews (paged), choosing a therapist (assigns them and opens
// the user's chat with them, pushed over the socket), the topic categories, the therapists'
// languages and profile-view statistics (logged).
// Seed data: therapists.json beside this file. The photos and category icons are small images the
// stand-in draws itself. StandInServer asks it through `areas`.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import javax.imageio.ImageIO
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

class Therapists(private val server: StandInServer) {

    private val seed: JsonObject = StandInServer::class.java.getResource("/therapists.json")!!
        .readText().let { server.gson.fromJson(it, JsonObject::class.java) }
    private val therapists: List<JsonObject> = seed.getAsJsonArray("therapists").map { it.asJsonObject }
    private val questionnaire: JsonObject = seed.getAsJsonObject("questionnaire")
    private val languages: List<JsonObject> = seed.getAsJsonArray("languages").map { it.asJsonObject }

    // The topics each user answered in the questionnaire, and the languages they want therapists to speak
    private val topics = HashMap<Account, List<String>>()
    private val spoken = HashMap<Account, List<String>>()

    // The therapist each user chose last, and the users who have had their free first chat
    private val assigned = HashMap<Account, String>()
    private val trialUsed = HashSet<Account>()

    fun serve(call: Call): Any? {
        val path = call.path
        PHOTO.matchEntire(path)?.let { return image(png(it.groupValues[1]), "image/png") }
        ICON.matchEntire(path)?.let { return image(svg(it.groupValues[1]).toByteArray(), "image/svg+xml") }
        return when ("${call.method} $path") {
            "GET therapists/available" -> server.account(call).let { available(it, topics[it].orEmpty(), page(call)) }
            // The questionnaire's answers sent with the call narrow the list by topic
            "POST therapists/available" -> server.account(call).let { available(it, answers(body(call)), page(call)) }
            // Therapists who joined lately, the newest first
            "GET therapists/new" -> server.account(call).let { account ->
                paged(account, therapists.filter { it["joinedDaysAgo"].asInt <= NEW_DAYS }.sortedBy { it["joinedDaysAgo"].asInt }, page(call), PAGE_SIZE)
            }
            // Therapists of the day: the best rated
            "GET therapists/top" -> server.account(call).let {
                therapists.sortedByDescending { rating(it) ?: 0f }.take(TOP_COUNT).map { short(it) }
            }
            "GET therapists/assigned" -> server.account(call).let { account ->
                mapOf("profileUuid" to (assigned[account] ?: throw ApiFailure(404, 404, "No therapist is assigned")))
            }
            "POST therapists/assign" -> assign(server.account(call), call.query("therapist_uuid"), body(call))
            "GET users/questionnaire/categories" -> server.account(call).let { categories() }
            "POST users/profile/questionnaire" -> server.account(call).let { account ->
                topics[account] = answers(body(call))
                server.log.add("topics of ${account.phone}: ${topics[account]!!.joinToString()}")
                emptyMap<String, Any>()
            }
            "GET languages" -> server.account(call).let { account ->
                languages.map { mapOf("name" to it["name"].asString, "uuid" to it["uuid"].asString, "answer" to (it["uuid"].asString in spoken[account].orEmpty())) }
            }
            "POST users/profile/languages" -> server.account(call).let { account ->
                val chosen = body(call).getAsJsonArray("langUuids").map { it.asString }
                val unknown = chosen.filter { uuid -> languages.none { it["uuid"].asString == uuid } }
                if (unknown.isNotEmpty()) throw ApiFailure(400, 400, "Unknown languages: ${unknown.joinToString()}")
                spoken[account] = chosen
                server.log.add("languages of ${account.phone}: ${chosen.joinToString()}")
                emptyMap<String, Any>()
            }
            "POST therapists/services/impression" -> server.account(call).let { account ->
                body(call).getAsJsonArray("views").forEach {
                    val view = it.asJsonObject
                    server.log.add("profile views of ${view["expertUuid"].asString} by ${account.phone}: ${view["viewCount"].asInt}")
                }
                emptyMap<String, Any>()
            }
            else -> when {
                PROFILE.matches(path) && call.method == "GET" -> server.account(call).let { profile(it, therapist(path.split('/')[1])) }
                REVIEWS.matches(path) && call.method == "GET" -> server.account(call).let { account ->
                    paged(account, reviews(therapist(path.split('/')[1])), page(call), REVIEWS_PAGE_SIZE) { it }
                }
                else -> null
            }
        }
    }

    /** A page of the therapists who work on one of the topics (any for "*" or none) and speak one of the user's languages (any when none chosen). */
    private fun available(account: Account, answers: List<String>, page: Int): Map<String, Any?> {
        val languages = spoken[account].orEmpty()
        val fitting = therapists.filter { therapist ->
            (answers.isEmpty() || ANY in answers || strings(therapist, "categories").any { it in answers }) &&
                (languages.isEmpty() || strings(therapist, "languages").any { it in languages })
        }
        return paged(account, fitting, page, PAGE_SIZE)
    }

    /**
     * Choosing a therapist: the user's chat with them is opened (an existing one is opened again)
     * and pushed to the user's sockets, and the user is in therapy. The first chat is free; a
     * later new one comes blocked while the balance is empty (a session is booked instead). A
     * therapist in a session takes no one new.
     */
    private fun assign(account: Account, uuid: String?, body: JsonObject): Map<String, Any> {
        val therapist = therapist(uuid ?: throw ApiFailure(400, 400, "therapist_uuid is missing"))
        body.getAsJsonObject("data")?.let { topics[account] = answers(it) }
        val own = server.ownChats(account)
        val chat = own.find { it.getAsJsonObject("expertProfile")["profileUuid"].asString == uuid } ?: run {
            if (therapist["inSession"].asBoolean) throw ApiFailure(400, 400, "${therapist["firstName"].asString} is in a session now")
            newChat(account, therapist, blocked = paymentRequired(account)).also { own.add(it); trialUsed.add(account) }
        }
        assigned[account] = uuid
        server.log.add("therapist $uuid assigned to ${account.phone} in ${chat["uuid"].asString}")
        server.push(account, mapOf("type" to "CHAT_THERAPY", "data" to chat))
        if (account.status != "THERAPY") {
            account.status = "THERAPY"
            server.push(account, mapOf("type" to "USER_STATUS_CHANGE", "data" to null, "status" to account.status))
        }
        return emptyMap()
    }

    private fun newChat(account: Account, therapist: JsonObject, blocked: Boolean): JsonObject {
        val chat = mapOf(
            "uuid" to "chat-" + UUID.randomUUID(), "conversation" to mapOf("status" to "ACTIVE"),
            "userProfile" to mapOf(
                "profileUuid" to account.uuid, "nickname" to account.nickname, "remainLimit" to 20,
                "online" to true, "inSession" to false, "spammer" to false
            ),
            "expertProfile" to mapOf(
                "profileUuid" to therapist["uuid"].asString, "imageProfileUrl" to photo(therapist),
                "firstName" to therapist["firstName"].asString, "lastName" to therapist["lastName"].asString,
                "online" to therapist["online"].asBoolean, "inSession" to therapist["inSession"].asBoolean, "spammer" to false
            ),
            "unreadCount" to 0, "lastActivityDate" to DATE.format(Date()), "messageLengthLimit" to 1000,
            "blocked" to blocked, "hidden" to false, "userCleared" to false, "mute" to false
        )
        return server.gson.toJsonTree(chat).asJsonObject
    }

    // The user has had the free first chat and has nothing on the balance
    private fun paymentRequired(account: Account) = account in trialUsed && account.sessionCount <= 0 && account.amount <= 0f

    private fun paged(account: Account, list: List<JsonObject>, page: Int, size: Int, item: (JsonObject) -> Any = ::listed): Map<String, Any?> {
        val content = list.drop(page * size).take(size)
        return mapOf(
            "content" to content.map(item),
            "paymentRequired" to paymentRequired(account), "totalPages" to (list.size + size - 1) / size,
            "last" to ((page + 1) * size >= list.size), "totalElements" to list.size, "first" to (page == 0),
            "numberOfElements" to content.size, "size" to size, "number" to page, "coupon" to null,
            "showLangsCatalogue" to (languages.size > 1)
        )
    }

    /** A therapist as the lists give one (TherapistResponse). */
    private fun listed(therapist: JsonObject) = mapOf(
        "uuid" to therapist["uuid"].asString, "firstName" to therapist["firstName"].asString, "lastName" to therapist["lastName"].asString,
        "imageUrl" to photo(therapist), "about" to therapist["about"].asString, "licenseNumber" to therapist["licenseNumber"].asString,
        "presentationData" to null, "psychologyScopes" to strings(therapist, "psychologyScopes"),
        "specializations" to strings(therapist, "specializations"), "rating" to rating(therapist),
        "online" to therapist["online"].asBoolean, "inSession" to therapist["inSession"].asBoolean,
        "reviewCount" to reviews(therapist).size, "pricePerMin" to therapist["pricePerMin"].asFloat,
        "discountPricePerMin" to null, "discount" to null
    )

    /** A therapist of the day (TherapistShortResponse). */
    private fun short(therapist: JsonObject) = mapOf(
        "uuid" to therapist["uuid"].asString, "firstName" to therapist["firstName"].asString, "lastName" to therapist["lastName"].asString,
        "imageUrl" to photo(therapist), "rating" to rating(therapist), "reviewCount" to reviews(therapist).size,
        "online" to therapist["online"].asBoolean, "inSession" to therapist["inSession"].asBoolean
    )

    /** A therapist's profile (TherapistProfileResponse). */
    private fun profile(account: Account, therapist: JsonObject) = mapOf(
        "userUuid" to therapist["uuid"].asString, "avatarUrl" to photo(therapist),
        "firstName" to therapist["firstName"].asString, "lastName" to therapist["lastName"].asString,
        "online" to therapist["online"].asBoolean, "inSession" to therapist["inSession"].asBoolean,
        "about" to therapist["about"].asString, "licenseNumber" to therapist["licenseNumber"].asString,
        "psychologyScopes" to strings(therapist, "psychologyScopes"), "specializations" to strings(therapist, "specializations"),
        "orientations" to strings(therapist, "orientations"), "rating" to rating(therapist),
        "reviewCount" to reviews(therapist).size, "pricePerMin" to therapist["pricePerMin"].asFloat,
        "paymentRequired" to paymentRequired(account), "discountPricePerMin" to null, "discount" to null, "coupon" to null
    )

    /** The topic question: each answer's name and icon by its uuid, in the seed's order ("*", any topic, first). */
    private fun categories() = mapOf(
        "questionnaireUuid" to questionnaire["questionnaireUuid"].asString,
        "questionBlockUuid" to questionnaire["questionBlockUuid"].asString,
        "questionUuid" to questionnaire["questionUuid"].asString,
        "answers" to questionnaire.getAsJsonArray("categories").associate { it.asJsonObject["uuid"].asString to it.asJsonObject["name"].asString },
        "data" to questionnaire.getAsJsonArray("categories").associate {
            val uuid = it.asJsonObject["uuid"].asString
            uuid to server.server.url("/icons/${if (uuid == ANY) "any" else uuid}.svg").toString()
        }
    )

    private fun therapist(uuid: String) = therapists.find { it["uuid"].asString == uuid } ?: throw ApiFailure(404, 404, "No such therapist")

    // The reviews users wrote in the app (StandInServer.reviews, newest first), then the seeded ones
    private fun reviews(therapist: JsonObject): List<JsonObject> =
        server.reviews[therapist["uuid"].asString].orEmpty().map { server.gson.toJsonTree(it).asJsonObject } +
            therapist.getAsJsonArray("reviews").map { it.asJsonObject }

    private fun rating(therapist: JsonObject): Float? {
        val reviews = reviews(therapist)
        return if (reviews.isEmpty()) null else reviews.map { it["rating"].asFloat }.average().toFloat()
    }

    private fun photo(therapist: JsonObject) = server.server.url("/photos/${therapist["uuid"].asString}.png").toString()

    private fun strings(json: JsonObject, name: String) = (json[name] as JsonArray).map { it.asString }

    // The answers of the questionnaire's blocks: {questionnaireUuid, questionBlocks: [{answers}]}
    private fun answers(request: JsonObject) =
        request.getAsJsonArray("questionBlocks")?.flatMap { block -> block.asJsonObject.getAsJsonArray("answers").map { it.asString } }.orEmpty()

    private fun body(call: Call): JsonObject = server.gson.fromJson(call.body, JsonObject::class.java) ?: JsonObject()

    private fun page(call: Call) = call.query("page")?.toInt() ?: 0

    private fun image(bytes: ByteArray, type: String) = MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes))

    // A 48 px square in a colour of the therapist's own
    private fun png(name: String): ByteArray {
        val image = BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color(name.hashCode() and 0xFFFFFF)
        graphics.fillRect(0, 0, 48, 48)
        graphics.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    // A circle with the topic's initial
    private fun svg(name: String) =
        """<svg xmlns="http://www.w3.org/2000/svg" width="24" height="24" viewBox="0 0 24 24">""" +
            """<circle cx="12" cy="12" r="11" fill="#7b61ff"/><text x="12" y="16" font-size="12" text-anchor="middle" fill="#fff">""" +
            "${name.removePrefix("cat-").first().uppercaseChar()}</text></svg>"

    private companion object {
        const val ANY = "*"
        const val PAGE_SIZE = 5
        const val REVIEWS_PAGE_SIZE = 5
        const val NEW_DAYS = 30
        const val TOP_COUNT = 3
        val PROFILE = Regex("therapists/[^/]+/profile")
        val REVIEWS = Regex("therapists/[^/]+/reviews")
        val PHOTO = Regex("photos/([^/]+)\\.png")
        val ICON = Regex("icons/([^/]+)\\.svg")
        val DATE = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").apply { timeZone = TimeZone.getTimeZone("UTC") }
    }
}
