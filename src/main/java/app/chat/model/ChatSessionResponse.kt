/*
 * Describes one chat session as a socket event, linked to its chat and conversation by UUID.
 */
package app.chat.model

import socket.SocketEvent

/**
 * pricePerMin is the only field typed as nullable.
 */
data class ChatSessionResponse(
    val chatUuid: String,
    val conversationUuid: String,
    val duration: Int,
    val startDate: String,
    val status: String,
    val stopDate: String,
    val uuid: String,
    val pricePerMin: Float?,
    val type: String
) : SocketEvent
