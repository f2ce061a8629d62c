/*
 * A chat session received as a socket event; being Serializable, it can be put into a Bundle. Its
 * status and expirationDate drive the screen's input mode and timer.
 */
package app.chat.model

import java.io.Serializable
import socket.SocketEvent
import java.time.LocalDateTime

data class Session(
    val uuid: String,
    val userUuid: String,
    val opponentUuid: String,
    val createdAt: LocalDateTime,
    val status: ChatStatus,
    val expirationDate: LocalDateTime,
    val chatLimitTime: Int,
    val newChatDiscount: Float,
    val chatType: SessionType
) : SocketEvent, Serializable {
    val chatUuid: String get() = userUuid
    val price: Float get() = newChatDiscount
}
