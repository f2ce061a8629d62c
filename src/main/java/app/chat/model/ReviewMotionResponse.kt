package app.chat.model

import socket.SocketEvent

/**
 * REVIEW_MOTION socket event: the chat whose therapist may now be rated.
 */
data class ReviewMotionResponse(val chatUuid: String) : SocketEvent
