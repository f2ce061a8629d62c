// Stand-in of the app's servers, part 2: the main REST API, the dream API (/api/v2/), the CMS
// (/api/v1/) and the chat websocket, served on loopback by okhttp's MockWebServer for the tests
// and the start. start() gives the address for the app's "zennorel.server" setting. Codes and
// other things "sent" to people are written to its log (standard output and `log`). Seed data:
// seed.json beside this file. Parts of the API live in files of their own beside this one, each an
// area that answers the calls it serves (see `areas`); others answer 404.
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.InetAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.HttpUrl
import okhttp3.MultipartReader
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class StandInServer(clock: () -> Long = System::currentTimeMillis) {

    internal val gson = Gson()
    internal val seed: JsonObject = StandInServer::class.java.getResource("/seed.json")!!
        .readText().let { gson.fromJson(it, JsonObject::class.java) }
    internal val server = MockWebServer()

    /** Everything the stand-in "sent" to people (sign-in codes), and what happened to accounts. */
    val log = CopyOnWriteArrayList<String>()

    internal val accounts = Accounts(seed.getAsJsonArray("bannedPhones").map { it.asString }.toSet(), clock) { line ->
        log.add(line)
        println("[stand-in] $line")
    }

    /** Packages, purchases, the balance and coupons (Purchases.kt). */
    internal val purchases = Purchases(this)

    /** The error-report service's stand-in (ErrorReports.kt): what the app's Sentry reports. */
    internal val errorReports = ErrorReports(this)

    /** The live part of the chats (ChatLive.kt): read marks, typing, files, services, reviews, limits. */
    val chatLive = ChatLive(this, clock)

    /** Booking and chat sessions (Booking.kt); tests reach its other clients and therapists through it. */
    val booking = Booking(this)

    /** The parts of the API served in files of their own, asked in turn; each answers null for a call it doesn't serve. */
    private val areas: List<(Call) -> Any?> = listOf(Extras(this)::serve, purchases::serve, chatLive::serve, booking::serve, Therapists(this)::serve, errorReports::serve)

    /** The reviews of each therapist by therapist uuid, newest first: authorNickname, date, rating, text. */
    val reviews = HashMap<String, MutableList<Map<String, Any?>>>()

    // The open chat sockets of each account
    private val sockets = HashMap<Account, MutableList<WebSocket>>()

    // The uploaded avatars by account uuid
    private val avatars = HashMap<String, ByteArray>()

    /** Starts on loopback at a free port; returns the address, e.g. http://127.0.0.1:40123. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(InetAddress.getLoopbackAddress(), 0)
        return "http://${server.hostName}:${server.port}"
    }

    fun shutdown() = server.shutdown()

    /** Closes every chat socket as a restarting server does (1001, going away). */
    @Synchronized
    fun dropSockets() = sockets.values.flatten().forEach { it.close(1001, "restarting") }

    @Synchronized
    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath.removePrefix("/")
        val bytes = request.body.readByteArray()
        val body = String(bytes)
        return try {
            when {
                request.getHeader("Upgrade") == "websocket" -> openSocket(url.queryParameter("access_token"))
                path.startsWith("avatars/") -> avatars[path.removePrefix("avatars/")]
                    ?.let { MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(it)) }
                    ?: throw ApiFailure(404, 404, "No such avatar")
                CHAT.matches(path) -> json(ownChats(accounts.authorize(request.getHeader("Authorization"))).first { it["uuid"].asString == path.substringAfterLast('/') })
                HISTORY.matches(path) -> json(chatLive.history(path.split('/')[2], Call(request, bytes)))
                path == "therapists/messages/attach" -> json(sendMessage(accounts.authorize(request.getHeader("Authorization")), url.queryParameter("type")!!, request, bytes))
                CHATS.matches(path) && request.method != "PUT" -> json(chats(request.method!!, accounts.authorize(request.getHeader("Authorization")), path))
                path.startsWith("api/v1/") -> json(cms(accounts.authorize(request.getHeader("Authorization")), path.removePrefix("api/v1/"), url))
                path.startsWith("api/v2/") -> json(Call(request, bytes).let { call -> areas.firstNotNullOfOrNull { it(call) } } ?: dreams(request.method!!, accounts.authorize(request.getHeader("Authorization")), path.removePrefix("api/v2/"), body, url))
                else -> json(Call(request, bytes).let { call -> areas.firstNotNullOfOrNull { it(call) } } ?: mainApi(request.method!!, path, body, request, bytes))
            }
        } catch (failure: ApiFailure) {
            MockResponse().setResponseCode(failure.httpCode)
                .setBody(gson.toJson(mapOf("status" to failure.status, "detail" to failure.detail, "detailMessage" to failure.detail)))
        }
    }

    private fun mainApi(method: String, path: String, body: String, request: RecordedRequest, bytes: ByteArray): Any = when ("$method $path") {
        "POST users" -> {
            val registration = gson.fromJson(body, JsonObject::class.java)
            val (account, newUser) = accounts.register(registration["countryCode"].asString, registration["phone"].asString)
            mapOf("userUuid" to account.uuid, "registeredPhone" to account.phone, "newUser" to newUser)
        }
        "POST auth/channel" -> mapOf("channel" to accounts.openChannel(field(body, "uuid")))
        "POST auth/request-code" -> accounts.sendCode(accounts.account(field(body, "uuid")), "SMS").let { emptyMap<String, Any>() }
        "POST sessions" -> accounts.sendCode(accounts.accountByPhone(field(body, "phoneNumber")), "Call").let { emptyMap<String, Any>() }
        "POST auth/login" -> {
            val account = accounts.account(field(body, "uuid"))
            val (access, refresh) = accounts.login(account.uuid, field(body, "requestId"))
            mapOf(
                "freshChatID" to null, "profileType" to "USER", "registeredPhone" to account.phone,
                "token" to mapOf("accessToken" to access, "refreshToken" to refresh), "userUuid" to account.uuid
            )
        }
        "POST refresh-tokens" -> {
            val (access, refresh) = accounts.refresh(form(body)["refresh_token"])
            mapOf("access_token" to access, "refresh_token" to refresh)
        }
        "POST push-notifications/token" -> accounts.account(request.requestUrl!!.queryParameter("user_uuid")!!).let {
            log.add("push token of ${it.phone}: ${request.requestUrl!!.queryParameter("push_token")}")
            emptyMap<String, Any>()
        }
        "PATCH users/profile/language" -> accounts.authorize(request.getHeader("Authorization")).let {
            log.add("language of ${it.phone}: ${request.requestUrl!!.queryParameter("lang")}")
            emptyMap<String, Any>()
        }
        "POST users/profile/timezone" -> accounts.authorize(request.getHeader("Authorization")).let {
            log.add("time zone of ${it.phone}: ${request.requestUrl!!.queryParameter("timezone")}")
            emptyMap<String, Any>()
        }
        "GET get-languages/" -> seed.getAsJsonArray("countries")
        "GET users/profile" -> profile(accounts.authorize(request.getHeader("Authorization")))
        "POST files" -> {
            val account = accounts.authorize(request.getHeader("Authorization"))
            updateProfile(account, gson.fromJson(body, JsonObject::class.java))
            emptyMap<String, Any>()
        }
        // Profile creation: the profile's fields as JSON in the part "message", the photo in "file"
        "POST therapists/messages" -> {
            val account = accounts.authorize(request.getHeader("Authorization"))
            val reader = MultipartReader(Buffer().write(bytes), request.getHeader("Content-Type")!!.substringAfter("boundary="))
            while (true) {
                val part = reader.nextPart() ?: break
                val name = part.headers["Content-Disposition"]!!.substringAfter("name=\"").substringBefore('"')
                when (name) {
                    "message" -> updateProfile(account, gson.fromJson(part.body.readUtf8(), JsonObject::class.java))
                    "file" -> setAvatar(account, part.body.readByteArray())
                }
            }
            emptyMap<String, Any>()
        }
        // The photo alone, as the whole body
        "POST users/profile/data" -> setAvatar(accounts.authorize(request.getHeader("Authorization")), bytes).let {
            emptyMap<String, Any>()
        }
        "DELETE users/profile/avatar" -> accounts.authorize(request.getHeader("Authorization")).let {
            it.avatarUrl = null
            avatars.remove(it.uuid)
            emptyMap<String, Any>()
        }
        else -> throw ApiFailure(404, 404, "$method /$path is not served by the stand-in")
    }

    private fun profile(account: Account) = mapOf(
        "email" to account.email, "nickname" to account.nickname, "phoneNumber" to account.phone,
        "avatarUrl" to account.avatarUrl, "status" to account.status, "birthday" to account.birthday,
        "emailOptIn" to account.emailOptIn, "zodiac" to account.zodiacId?.let { mapOf("id" to it) }
    ) + ("balanceType" to account.balanceType)

    private fun updateProfile(account: Account, update: JsonObject) {
        update["nickname"]?.let { account.nickname = it.asString }
        // The app sends every field; a null one (the app's Gson keeps nulls) clears it
        update["email"]?.let { account.email = if (it.isJsonNull) null else it.asString }
        update["birthday"]?.let { account.birthday = if (it.isJsonNull) null else it.asString }
        update["emailOptIn"]?.let { account.emailOptIn = if (it.isJsonNull) null else it.asBoolean }
        update["zodiacId"]?.let { account.zodiacId = if (it.isJsonNull) null else it.asInt }
        // A filled profile moves the user on to choosing a therapist; the app hears of it live.
        if (account.status == "EMPTY" && account.nickname.isNotEmpty()) {
            account.status = "BOT_CHOOSE_THERAPIST"
            push(account, mapOf("type" to "USER_STATUS_CHANGE", "data" to null, "status" to account.status))
        }
    }

    private fun setAvatar(account: Account, photo: ByteArray) {
        avatars[account.uuid] = photo
        account.avatarUrl = server.url("/avatars/${account.uuid}").toString()
    }

    /** The chat socket: only for a valid access token; the server pushes, the app only listens. */
    private fun openSocket(accessToken: String?): MockResponse {
        val account = accounts.authorize("Bearer $accessToken")
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(this@StandInServer) { sockets.getOrPut(account) { mutableListOf() }.add(webSocket) }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                synchronized(this@StandInServer) { sockets[account]?.remove(webSocket) }
                webSocket.close(code, null)
            }
        })
    }

    // The chats of each account, copied from the seed with the account as the user
    internal val chats = HashMap<Account, MutableList<JsonObject>>()

    /** The chat list (GET, one page) and a chat cleared for the user (DELETE), pushed to the user's sockets. */
    internal fun ownChats(account: Account) = chats.getOrPut(account) {
        seed.getAsJsonArray("chats").map { chat ->
            chat.deepCopy().asJsonObject.also { it.getAsJsonObject("userProfile").addProperty("profileUuid", account.uuid) }
        }.toMutableList()
    }

    internal fun page(content: List<Any>) = mapOf(
        "content" to content, "totalPages" to 1, "last" to true, "totalElements" to content.size, "first" to true,
        "numberOfElements" to content.size, "size" to 20, "number" to 0
    )

    private fun chats(method: String, account: Account, path: String): Any {
        val own = ownChats(account)
        if (method == "GET") return page(own)
        val chat = own.find { it["uuid"].asString == path.substringAfterLast('/') } ?: throw ApiFailure(404, 404, "No such chat")
        chat.addProperty("userCleared", true)
        log.add("chat ${chat["uuid"].asString} cleared for ${account.phone}")
        chat.addProperty("userClearDate", "2024-03-02T09:00:00.000+0000")
        push(account, mapOf("type" to "CHAT_CLEARED_USER", "data" to chat))
        return emptyMap<String, Any>()
    }

    // The messages of each chat by chat uuid (one history for all accounts), oldest first
    internal val messages = HashMap<String, MutableList<Map<String, Any?>>>()

    /** A text the user sends in a chat: the JSON part "message" ({mid, text}); logged and kept in the history. */
    private fun sendMessage(account: Account, chatUuid: String, request: RecordedRequest, bytes: ByteArray): Map<String, Any?> {
        val reader = MultipartReader(Buffer().write(bytes), request.getHeader("Content-Type")!!.substringAfter("boundary="))
        var sent = JsonObject()
        var replyTo: String? = null
        while (true) {
            val part = reader.nextPart() ?: break
            if (part.headers["Content-Disposition"]!!.contains("name=\"message\"")) sent = gson.fromJson(part.body.readUtf8(), JsonObject::class.java)
            // The part "sessionUuid" holds the message this one answers
            if (part.headers["Content-Disposition"]!!.contains("name=\"sessionUuid\"")) replyTo = part.body.readUtf8().trim('"')
        }
        chatLive.countSent(account, chatUuid)
        log.add("message from ${account.phone} in $chatUuid: ${sent["text"].asString}")
        return message(chatUuid, account.uuid, sent["text"].asString, sent["mid"].asString, mapOf("authorName" to account.nickname) + chatLive.replyTo(chatUuid, replyTo))
    }

    /** A text of the chat's therapist, kept in the history and pushed to every open socket (MSG_ADDED). */
    @Synchronized
    fun therapistWrites(chatUuid: String, text: String) {
        val frame = gson.toJson(mapOf("type" to "MSG_ADDED", "data" to message(chatUuid, "expert-1", text, null, chatLive.therapistAuthor(chatUuid))))
        sockets.values.flatten().forEach { it.send(frame) }
        chatLive.chatChanged(chatUuid)
    }

    internal fun message(chatUuid: String, authorUuid: String, text: String?, mid: String?, more: Map<String, Any?> = emptyMap()) = mapOf(
        "uuid" to java.util.UUID.randomUUID().toString(), "creationDate" to java.time.LocalDateTime.of(2024, 3, 1, 10, 0).plusMinutes(messages.values.sumOf { it.size }.toLong()).toString() + ":00.000+0000",
        "authorUuid" to authorUuid, "data" to text, "type" to "MSG", "delivered" to true, "read" to false, "answered" to false,
        "chatUuid" to chatUuid, "mid" to mid, "status" to "REGULAR"
    ).plus(more).also { messages.getOrPut(chatUuid) { mutableListOf() }.add(it) }

    /** The CMS (seed data): zodiac signs, a sign's horoscope of a day, TV shows and a show's episodes. */
    private fun cms(account: Account, path: String, url: HttpUrl): Any {
        val signs = seed.getAsJsonArray("zodiacSigns")
        val shows = seed.getAsJsonArray("tvShows")
        val results = when (path) {
            "zodiac-sign/" -> signs
            "horoscope/" -> {
                val sign = signs.first { it.asJsonObject["id"].asString == url.queryParameter("zodiac_sign_id") }
                val date = url.queryParameter("date")
                listOf(mapOf("zodiac_sign" to sign, "date" to date, "text" to "${sign.asJsonObject["name"].asString} on $date", "share_image" to null))
            }
            "tvshows/show/" -> shows
            "tvshows/episode/" -> seed.getAsJsonArray("episodes").filter { it.asJsonObject["show"].asString == url.queryParameter("show") }
                // An episode's media file is served by the stand-in (Extras): its address on this server
                .map { episode -> episode.deepCopy().asJsonObject.also { it.addProperty("video_url", server.url("/" + it["video_url"].asString).toString()) } }
            else -> return shows.find { "tvshows/show/${it.asJsonObject["id"]}/" == path }
                ?: throw ApiFailure(404, 404, "GET /api/v1/$path is not served by the stand-in")
        }
        return mapOf("results" to results, "count" to results.count())
    }

    // The dreams of each account; a new dream is interpreted at once
    internal val dreams = HashMap<Account, MutableList<Map<String, Any?>>>()

    /** The dream API: write a dream (POST), the dreams from an offset (GET), one dream by id. */
    private fun dreams(method: String, account: Account, path: String, body: String, url: HttpUrl): Any {
        val own = dreams.getOrPut(account) { mutableListOf() }
        if (method == "POST" && path == "dream/") {
            val request = gson.fromJson(body, JsonObject::class.java)
            val prompt = request["user_prompt"].asString
            val dream = mapOf(
                "id" to own.size + 1, "date" to request["date"].asString, "user_prompt" to prompt,
                "interpretation" to "Interpretation of: $prompt", "state" to 0,
                "created_at" to java.time.OffsetDateTime.now().toString()
            )
            log.add("dream of ${account.phone}: $prompt")
            return dream.also { own.add(it) }
        }
        if (method == "GET" && path == "dream/") return mapOf("results" to own.drop(url.queryParameter("offset")!!.toInt()), "count" to own.size)
        return own.find { "dream/${it["id"]}/" == path } ?: throw ApiFailure(404, 404, "$method /api/v2/$path is not served by the stand-in")
    }

    internal fun push(account: Account, event: Map<String, Any?>) {
        val frame = gson.toJson(event)
        sockets[account]?.forEach { it.send(frame) }
    }

    private companion object {
        val CHAT = Regex("therapists/[^/]+/chat/[^/]+")
        val HISTORY = Regex("therapists/chat/[^/]+/messages")
        val CHATS = Regex("therapists/[^/]+/messages(/[^/]+)?")
    }

    /** The account of the call's access token (401 without a valid one). */
    internal fun account(call: Call) = accounts.authorize(call.header("Authorization"))

    // An area's answer as JSON, or as it is when the area made the response itself
    private fun json(value: Any) = value as? MockResponse ?: MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(value))

    internal fun field(body: String, name: String): String =
        gson.fromJson(body, JsonObject::class.java)?.get(name)?.asString ?: throw ApiFailure(400, 400, "$name is missing")

    private fun form(body: String): Map<String, String> = body.split('&').filter { it.contains('=') }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }
}

/** One request as an area of the stand-in sees it. */
class Call(val request: RecordedRequest, val bytes: ByteArray) {
    val url: HttpUrl = request.requestUrl!!
    val method: String = request.method!!

    /** The path without its leading slash, e.g. "therapists/new". */
    val path: String = url.encodedPath.removePrefix("/")
    val body = String(bytes)

    fun query(name: String): String? = url.queryParameter(name)

    fun header(name: String): String? = request.getHeader(name)
}
