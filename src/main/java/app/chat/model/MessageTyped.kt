/*
 * A socket event whose only payload is one chat UUID.
 */
package app.chat.model

import socket.SocketEvent as Event

data class MessageTyped(
    val chatUuid: String
):Event
