// Stand-in of the app's servers, the live part of a chat: unread counts and read marks, typing,
// mute and block, files sent in a chat (stored and served back at the URL given), the services a
// therapist offers in a chat and their purchase from the balance, reviews of a therapist, the
// message limit of a chat, and the socket events that tell the app of each change (MSG_ADDED,
// MSG_READ, MSG_EDITED, MSG_TYPED, MSG_LIMIT, MSG_LIMIT_TYPE, REVIEW_MOTION and the chat itself as
// CHAT_THERAPY). What a therapist does comes from the test (therapistTypes, therapistReads, ...).
// StandInServer asks it as one of its areas. Seed data: chat.json beside this file.
package standin

import com.google.gson.JsonObject
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

class ChatLive(private val server: StandInServer, private val clock: () -> Long) {

    private val seed: JsonObject = StandInServer::class.java.getResource("/chat.json")!!
        .readText().let { server.gson.fromJson(it, JsonObject::class.java) }

    // The files sent in chats by id: their type and content
    private val files = HashMap<String, Pair<String, ByteArray>>()

    // The message limit of each account in a limited chat, and when a used-up limit is given again
    private val limits = HashMap<Pair<Account, String>, Int>()
    private val limitEnds = HashMap<Pair<Account, String>, Long>()

    fun serve(call: Call): Any? = when {
        call.method == "GET" && call.path == "messages/unread" -> server.account(call).let { account ->
            mapOf("count" to server.ownChats(account).sumOf { unread(account, it["uuid"].asString) })
        }
        // Read marks: the chat in the path, the newest message read in "sender"
        call.method == "PUT" && READ.matches(call.path) -> read(server.account(call), call.path.substringAfter('/'), call.query("sender")!!)
        // The user types: "user_uuid" holds the chat
        call.method == "POST" && call.path == "therapists/typing" -> server.account(call).let { account ->
            server.log.add("${account.phone} types in ${call.query("user_uuid")}")
            emptyMap<String, Any>()
        }
        call.method == "PATCH" && MUTE.matches(call.path) ->
            change(server.account(call), call.path.split('/')[1], "mute", call.query("status").toBoolean())
        // Block: the chat is the path's second part (the path's closing newline is trimmed by the client)
        call.method == "PUT" && BLOCK.matches(call.path) ->
            change(server.account(call), call.path.split('/')[1], "blocked", call.query("status").toBoolean()).let { emptyMap<String, Any>() }
        // A file message: "therapist_uuid" holds the chat, "month" the message's id, "timezone" its
        // kind, "offset" the message it answers; the part "body" describes the file, "data" is the file
        call.method == "POST" && call.path == "therapists/schedule/booked" && "before" in call.url.queryParameterNames ->
            sendFile(server.account(call), call)
        call.method == "GET" && call.path.startsWith("files/") -> files[call.path.removePrefix("files/")]
            ?.let { (type, bytes) -> MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes)) }
            ?: throw ApiFailure(404, 404, "No such file")
        // Buying a service offered in a chat: the chat, then the offer's message
        call.method == "POST" && SERVICE.matches(call.path) ->
            buyService(server.account(call), call.path.split('/')[1], call.path.split('/')[3])
        call.method == "POST" && call.path == "reviews" -> review(server.account(call), call.query("therapist_uuid")!!, call.body)
        else -> null
    }

    /**
     * A page of the chat's history, oldest first: the newest [size] messages; or, from the message
     * in "after_uuid", the ones before it ([size] of them), or all after it when "before_uuid" says
     * "after" (the app sends the direction there).
     */
    internal fun history(chatUuid: String, call: Call): Map<String, Any> {
        server.account(call)
        val all = history(chatUuid)
        val size = call.query("size")?.toInt() ?: 20
        val anchor = all.indexOfFirst { it["uuid"] == call.query("after_uuid") }
        val content = when {
            call.query("after_uuid") == null -> all.takeLast(size)
            anchor == -1 -> emptyList()
            call.query("before_uuid") == "after" -> all.drop(anchor + 1)
            else -> all.subList(maxOf(0, anchor - size), anchor)
        }
        return server.page(content.toList())
    }

    /** The chat's messages not written by the account and not read yet. */
    private fun unread(account: Account, chatUuid: String) =
        history(chatUuid).count { it["authorUuid"] != account.uuid && it["read"] != true }

    private fun history(chatUuid: String) = server.messages.getOrPut(chatUuid) { mutableListOf() }

    // The account's own copy of a chat
    private fun chat(account: Account, chatUuid: String) =
        server.ownChats(account).find { it["uuid"].asString == chatUuid } ?: throw ApiFailure(404, 404, "No such chat")

    /** Messages up to [messageUuid] that others wrote are read: each is pushed back (MSG_READ), then the chat. */
    private fun read(account: Account, chatUuid: String, messageUuid: String): Any {
        val history = history(chatUuid)
        val upTo = history.indexOfFirst { it["uuid"] == messageUuid }
        if (upTo == -1) throw ApiFailure(404, 404, "No such message")
        for (index in 0..upTo) {
            val message = history[index]
            if (message["authorUuid"] != account.uuid && message["read"] != true) {
                history[index] = message + ("read" to true)
                server.push(account, mapOf("type" to "MSG_READ", "data" to history[index]))
                server.log.add("${account.phone} read ${message["uuid"]}")
            }
        }
        chatChanged(chatUuid)
        return emptyMap<String, Any>()
    }

    /** Mutes or blocks the account's chat; the chat goes to the app again. */
    private fun change(account: Account, chatUuid: String, field: String, value: Boolean): JsonObject {
        val chat = chat(account, chatUuid)
        chat.addProperty(field, value)
        server.log.add("chat $chatUuid ${if (field == "mute") "muted" else "blocked"} $value for ${account.phone}")
        server.push(account, mapOf("type" to "CHAT_THERAPY", "data" to chat))
        return chat
    }

    /**
     * The chat's last message and each account's unread count follow its history; every account
     * with the chat gets it again (CHAT_THERAPY).
     */
    internal fun chatChanged(chatUuid: String) = synchronized(server) {
        server.chats.forEach { (account, chats) ->
            chats.find { it["uuid"].asString == chatUuid }?.let { chat ->
                history(chatUuid).lastOrNull()?.let {
                    chat.add("message", server.gson.toJsonTree(it))
                    chat.addProperty("lastActivityDate", it["creationDate"] as String)
                }
                chat.addProperty("unreadCount", unread(account, chatUuid))
                server.push(account, mapOf("type" to "CHAT_THERAPY", "data" to chat))
            }
        }
    }

    /**
     * A message the account sends in a chat, counted against the chat's limit: past it the send is
     * refused until the limit is given again; each change of what is left goes to the app (MSG_LIMIT).
     */
    internal fun countSent(account: Account, chatUuid: String) {
        val limit = limits[account to chatUuid] ?: return
        val profile = chat(account, chatUuid).getAsJsonObject("userProfile")
        limitEnds[account to chatUuid]?.let { end ->
            if (clock() < end) throw ApiFailure(400, 8040, "The message limit of this chat is reached")
            limitEnds.remove(account to chatUuid)
            profile.addProperty("remainLimit", limit)
        }
        val left = profile["remainLimit"].asInt - 1
        profile.addProperty("remainLimit", left)
        val end = if (left == 0) clock() + LIMIT_PERIOD else null
        end?.let { limitEnds[account to chatUuid] = it }
        profile.addProperty("limitBlock", end?.let { date(it) })
        server.push(account, mapOf("type" to "MSG_LIMIT", "data" to mapOf("authorUuid" to account.uuid, "remainLimit" to left, "limitDate" to end?.let { date(it) })))
    }

    /** The message a new one answers, as the message carries it. */
    internal fun replyTo(chatUuid: String, uuid: String?): Map<String, Any?> =
        history(chatUuid).find { it["uuid"] == uuid }?.let { mapOf("repliedMessage" to it - "repliedMessage") } ?: emptyMap()

    private fun sendFile(account: Account, call: Call): Map<String, Any?> {
        val chatUuid = call.query("therapist_uuid")!!
        chat(account, chatUuid)
        // The client names the multipart type without its boundary: the body's first line gives it
        val boundary = call.body.substringBefore("\r\n").removePrefix("--")
        val reader = MultipartReader(Buffer().write(call.bytes), boundary)
        var description = JsonObject()
        var content = ByteArray(0)
        while (true) {
            val part = reader.nextPart() ?: break
            when (part.headers["Content-Disposition"]!!.substringAfter("name=\"").substringBefore('"')) {
                "body" -> description = server.gson.fromJson(part.body.readUtf8(), JsonObject::class.java)
                "data" -> content = part.body.readByteArray()
            }
        }
        val kind = call.query("timezone")!!
        val name = description["customName"]?.asString ?: "file"
        val type = java.net.URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
        countSent(account, chatUuid)
        val id = UUID.randomUUID().toString()
        files[id] = type to content
        val url = server.server.url("/files/$id").toString()
        server.log.add("$kind from ${account.phone} in $chatUuid: $name, ${content.size} bytes")
        val dataInfo = mapOf(
            "dataUrl" to url, "customName" to name, "duration" to (description["duration"]?.asInt ?: 0),
            "extension" to description["extension"]?.takeUnless { it.isJsonNull }?.asString, "size" to content.size,
            "previewUrl" to if (kind == "IMAGE") url else null, "mimeType" to type, "ratio" to null
        )
        val messageType = when (kind) {
            "IMAGE" -> "MSG_IMAGE"
            "AUDIO" -> "MSG_AUDIO"
            "VIDEO" -> "MSG_VIDEO"
            else -> "MSG_FILE"
        }
        return server.message(chatUuid, account.uuid, null, call.query("month"),
            mapOf("type" to messageType, "dataInfo" to dataInfo, "authorName" to account.nickname) + replyTo(chatUuid, call.query("offset")))
    }

    /** The offer in [messageUuid] is paid from the account's balance, or refused (8053) when the balance is short. */
    private fun buyService(account: Account, chatUuid: String, messageUuid: String): Map<String, Any?> {
        chat(account, chatUuid)
        val history = history(chatUuid)
        val index = history.indexOfFirst { it["uuid"] == messageUuid && it["type"] == "ACT_SERVICE" }
        if (index == -1) throw ApiFailure(404, 404, "No such service offer")
        @Suppress("UNCHECKED_CAST")
        val action = history[index]["action"] as Map<String, Any?>
        if (action["paid"] == true) throw ApiFailure(400, 400, "The service is paid already")
        val price = (action["price"] as Number).toFloat()
        if (account.amount < price) throw ApiFailure(400, 8053, "Not enough balance for this service")
        account.amount -= price
        history[index] = history[index] + ("action" to action + ("paid" to true))
        server.log.add("service ${action["serviceId"]} bought by ${account.phone} for $price")
        server.push(account, mapOf("type" to "SESSION_COUNT", "count" to account.sessionCount, "amount" to account.amount))
        return history[index]
    }

    /** A review of the therapist, kept among the therapist's reviews (StandInServer.reviews). */
    private fun review(account: Account, therapistUuid: String, body: String): Map<String, Any> {
        val request = server.gson.fromJson(body, JsonObject::class.java)
        val rating = request["rating"].asFloat
        val text = request["text"]?.takeUnless { it.isJsonNull }?.asString ?: ""
        server.reviews.getOrPut(therapistUuid) { mutableListOf() }.add(0, mapOf(
            "authorNickname" to account.nickname, "date" to date(clock()), "rating" to rating, "text" to text
        ))
        server.log.add("review of $therapistUuid by ${account.phone}: $rating $text")
        return emptyMap()
    }

    // What the chat's therapist does, and what the server decides, as the tests make it happen

    /** The therapist is typing in the chat (MSG_TYPED to every account with it). */
    fun therapistTypes(chatUuid: String) = synchronized(server) {
        server.chats.forEach { (account, chats) ->
            if (chats.any { it["uuid"].asString == chatUuid }) server.push(account, mapOf("type" to "MSG_TYPED", "data" to mapOf("chatUuid" to chatUuid)))
        }
    }

    /** The therapist reads every message of the chat's users (MSG_READ for each). */
    fun therapistReads(chatUuid: String) = synchronized(server) {
        val history = history(chatUuid)
        history.indices.forEach { index ->
            val message = history[index]
            if (message["authorUuid"] != therapist(chatUuid) && message["read"] != true) {
                history[index] = message + ("read" to true)
                server.chats.forEach { (account, chats) ->
                    if (chats.any { it["uuid"].asString == chatUuid }) server.push(account, mapOf("type" to "MSG_READ", "data" to history[index]))
                }
            }
        }
    }

    /** The therapist offers one of the services of the chat's therapist (seed "services"), at its price. */
    fun therapistOffers(chatUuid: String, serviceId: Int): String = synchronized(server) {
        val expert = seededChat(chatUuid).getAsJsonObject("expertProfile")
        val therapist = expert["profileUuid"].asString
        val service = seed.getAsJsonObject("services").getAsJsonArray(therapist)
            .map { it.asJsonObject }.first { it["serviceId"].asInt == serviceId }
        val action = server.gson.fromJson<Map<String, Any?>>(service, Map::class.java) + mapOf(
            "serviceId" to serviceId, "expertFirstName" to expert["firstName"].asString,
            "expertLastName" to expert["lastName"].asString, "paid" to false
        )
        val message = server.message(chatUuid, therapist, null, null, mapOf("type" to "ACT_SERVICE", "action" to action) + therapistAuthor(chatUuid))
        pushAdded(chatUuid, message)
        message["uuid"] as String
    }

    /** The therapist sends a file into the chat, a picture typed MSG_IMAGE as the server types one; gives its URL. */
    fun therapistSendsFile(chatUuid: String, name: String, content: ByteArray): String = synchronized(server) {
        val therapist = therapist(chatUuid)
        val id = UUID.randomUUID().toString()
        val type = java.net.URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
        files[id] = type to content
        val url = server.server.url("/files/$id").toString()
        val dataInfo = mapOf(
            "dataUrl" to url, "customName" to name, "duration" to 0, "extension" to name.substringAfterLast('.'),
            "size" to content.size, "previewUrl" to null, "mimeType" to type, "ratio" to null
        )
        pushAdded(chatUuid, server.message(chatUuid, therapist, null, null, mapOf("type" to if (type.startsWith("image/")) "MSG_IMAGE" else "MSG_FILE", "dataInfo" to dataInfo) + therapistAuthor(chatUuid)))
        url
    }

    /** The chat's therapist asks the chat's users to rate them (REVIEW_MOTION). */
    fun therapistAsksForReview(chatUuid: String) = synchronized(server) {
        server.chats.forEach { (account, chats) ->
            if (chats.any { it["uuid"].asString == chatUuid }) server.push(account, mapOf("type" to "REVIEW_MOTION", "data" to mapOf("chatUuid" to chatUuid)))
        }
    }

    /**
     * From now on each user who has the chat may send [count] messages, then must wait
     * [LIMIT_PERIOD] (MSG_LIMIT_TYPE and MSG_LIMIT to each).
     */
    fun limitMessages(chatUuid: String, count: Int) = synchronized(server) {
        server.chats.forEach { (account, chats) ->
            chats.find { it["uuid"].asString == chatUuid }?.let { chat ->
                limits[account to chatUuid] = count
                chat.addProperty("chatLimitType", "GLOBAL")
                chat.getAsJsonObject("userProfile").addProperty("limitType", "GLOBAL")
                chat.getAsJsonObject("userProfile").addProperty("remainLimit", count)
                server.push(account, mapOf("type" to "MSG_LIMIT_TYPE", "data" to mapOf(
                    "chatUuid" to chatUuid, "userUuid" to account.uuid, "userLimitType" to "GLOBAL", "chatLimitType" to "GLOBAL"
                )))
                server.push(account, mapOf("type" to "MSG_LIMIT", "data" to mapOf("authorUuid" to account.uuid, "remainLimit" to count, "limitDate" to null)))
            }
        }
    }

    // A message of the therapist in the history goes to every open socket, then the chat
    private fun pushAdded(chatUuid: String, message: Map<String, Any?>) {
        server.chats.forEach { (account, chats) ->
            if (chats.any { it["uuid"].asString == chatUuid }) server.push(account, mapOf("type" to "MSG_ADDED", "data" to message))
        }
        chatChanged(chatUuid)
    }

    /** The chat's therapist as the author of a message. */
    internal fun therapistAuthor(chatUuid: String) = seededChat(chatUuid).getAsJsonObject("expertProfile").let { expert ->
        mapOf("authorName" to "${expert["firstName"].asString} ${expert["lastName"].asString}", "avatarUrl" to expert["imageProfileUrl"]?.takeUnless { it.isJsonNull }?.asString)
    }

    private fun seededChat(chatUuid: String) = server.seed.getAsJsonArray("chats").map { it.asJsonObject }.first { it["uuid"].asString == chatUuid }

    private fun therapist(chatUuid: String) = seededChat(chatUuid).getAsJsonObject("expertProfile")["profileUuid"].asString

    private fun date(millis: Long) = DATE.format(Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC))

    private companion object {
        val READ = Regex("messages/[^/]+")
        val MUTE = Regex("messages/[^/]+/mute")
        val BLOCK = Regex("therapists/[^/]+/messages/[^/]+")
        val SERVICE = Regex("therapists/[^/]+/services/[^/]+/question")
        val DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")

        // How long a used-up message limit lasts
        const val LIMIT_PERIOD = 10 * 60 * 1000L
    }
}
