/*
 * Turns raw socket JSON text into typed event objects. The envelope is parsed into SocketMessage
 * first, and its type string then selects how the data payload, or the count, status and amount
 * fields, becomes a response object. Types that are not listed yield null. The one Gson instance
 * is reused across calls, and parse keeps no other state.
 */
package socket.message

import app.chat.model.ChatResponse
import app.chat.model.ChatSessionResponse
import app.chat.model.MessageLimitResponse
import app.chat.model.MessageLimitTypeResponse
import app.chat.model.MessageTypedResponse
import app.chat.model.ReviewMotionResponse
import app.chat2.MessageDeletedResponse
import app.chat2.MessageResponse
import app.model.UserStatusResponse
import app.timeslot.OccupiedSlotResponse
import app.timeslot.SessionCountResponse
import com.google.gson.Gson
import socket.SocketEvent

class MessageProcessor {

    private val gson = Gson()

    /**
     * Returns null for an unrecognized type; malformed JSON throws from Gson, and a message that
     * parses to null (such as the literal null) fails the non-null assertion.
     */
    fun parse(message: String): SocketEvent? {
        val socketMessage = gson.fromJson(message, SocketMessage::class.java)!!
        return when (socketMessage.type) {
            CHAT_END, CHAT_CLEARED_USER, CHAT_THERAPY, CHAT_LOBBY -> gson.fromJson(socketMessage.data, ChatResponse::class.java)
            // Only the chatUuid string is taken from the data object; this throws if data is not
            // an object or the key is missing.
            REVIEW_MOTION -> ReviewMotionResponse(
                socketMessage.data.asJsonObject.get("chatUuid").asString
            )
            MSG_ADDED, MSG_READ, MSG_EDITED -> gson.fromJson(socketMessage.data, MessageResponse::class.java)
            MSG_LIMIT -> gson.fromJson(socketMessage.data, MessageLimitResponse::class.java)
            MSG_TYPED -> gson.fromJson(socketMessage.data, MessageTypedResponse::class.java)
            // Reads the top-level status field instead of data; a missing status throws.
            USER_STATUS_CHANGE -> UserStatusResponse(socketMessage.status!!)
            SESSION_CANCELLED_BY_USER, SESSION_CANCELLED_BY_THERAPIST -> gson.fromJson(
                socketMessage.data,
                OccupiedSlotResponse::class.java
            )
            SESSION_BEGIN, SESSION_END -> gson.fromJson(socketMessage.data, ChatSessionResponse::class.java)
            // count is required and throws if absent, while a missing amount defaults to 0.0.
            SESSION_COUNT -> SessionCountResponse(socketMessage.count!!, socketMessage.amount ?: 0.0f)
            MSG_DELETED -> MessageDeletedResponse(
                gson.fromJson(socketMessage.data, MessageResponse::class.java)
            )
            MSG_LIMIT_TYPE -> gson.fromJson(socketMessage.data, MessageLimitTypeResponse::class.java)
            // The payload is a list; only its first slot is emitted, so an empty list yields null.
            SESSION_BOOKED -> gson.fromJson<List<OccupiedSlotResponse>>(socketMessage.data, MessageListType().type).firstOrNull()
            else -> null
        }
    }

    /**
     * Type strings matched in parse; each constant equals its own name.
     */
    companion object {
        private const val CHAT_END = "CHAT_END"
        private const val CHAT_CLEARED_USER = "CHAT_CLEARED_USER"
        private const val CHAT_THERAPY = "CHAT_THERAPY"
        private const val REVIEW_MOTION = "REVIEW_MOTION"
        private const val CHAT_LOBBY = "CHAT_LOBBY"
        private const val MSG_ADDED = "MSG_ADDED"
        private const val MSG_READ = "MSG_READ"
        private const val MSG_TYPED = "MSG_TYPED"
        private const val MSG_EDITED = "MSG_EDITED"
        private const val MSG_DELETED = "MSG_DELETED"
        private const val MSG_LIMIT = "MSG_LIMIT"
        private const val MSG_LIMIT_TYPE = "MSG_LIMIT_TYPE"
        private const val USER_STATUS_CHANGE = "USER_STATUS_CHANGE"
        private const val SESSION_BEGIN = "SESSION_BEGIN"
        private const val SESSION_CANCELLED_BY_USER = "SESSION_CANCELLED_BY_USER"
        private const val SESSION_CANCELLED_BY_THERAPIST = "SESSION_CANCELLED_BY_THERAPIST"
        private const val SESSION_BOOKED = "SESSION_BOOKED"
        private const val SESSION_END = "SESSION_END"
        private const val SESSION_COUNT = "SESSION_COUNT"
    }
}
