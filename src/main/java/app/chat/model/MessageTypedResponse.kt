/*
 * Mirrors MessageTyped, but its chatUuid is a var, so it can be reassigned.
 */
package app.chat.model

import socket.SocketEvent

data class MessageTypedResponse(var chatUuid: String):SocketEvent
