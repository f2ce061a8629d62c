package app.model

import socket.SocketEvent

/**
 * USER_STATUS_CHANGE socket event; status is a UserStatus name.
 */
data class UserStatusResponse(val status: String) : SocketEvent
