/*
 * Wraps a single ProfileStatus as a socket event; equality, hash and text all come from that
 * status alone, so events with equal status compare equal.
 */
package app.model

import socket.SocketEvent as Event

class UserStatusEvent(
    val status: ProfileStatus
): Event {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserStatusEvent) return false

        if (status != other.status) return false

        return true
    }

    override fun hashCode(): Int {
        return status.hashCode()
    }

    override fun toString(): String {
        return "UserStatusEvent(status=$status)"
    }
}
