/*
 * A SocketEvent carrying a session count and a float amount.
 */
package app.timeslot

import socket.SocketEvent

data class SessionCountResponse(val sessionCount: Int, val amount: Float) : SocketEvent
