/*
 * A socket event carrying the user and chat limit types as nullable strings, keyed by both UUIDs.
 */
package app.chat.model

import socket.SocketEvent

data class MessageLimitTypeResponse(
    var chatUuid: String,
    var userUuid: String,
    var userLimitType: String?,
    var chatLimitType: String?
):SocketEvent
