/*
 * A socket event carrying a session count and a Float amount.
 */
package app.booking

import socket.SocketEvent as Event

data class SessionCount(
    val count: Int,
    val amount: Float
) : Event
