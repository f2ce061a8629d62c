/*
 * Socket event carrying only the uuid of the chat concerned.
 */
package app.chat.model

import socket.SocketEvent

data class ReviewMotion(val chatUuid: String) : SocketEvent
