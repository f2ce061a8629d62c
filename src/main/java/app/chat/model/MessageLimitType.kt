/*
 * A socket event pairing a user, and optionally a chat, with a ChatLimitStatus.
 */
package app.chat.model

import socket.SocketEvent as Event

data class MessageLimitType(
    val chatUuid: String?,
    val userUuid: String,
    val chatLimitStatus: ChatLimitStatus
):Event
