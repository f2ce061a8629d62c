/*
 * Socket event that carries the whole deleted Message2 and is visible only inside this module.
 */
package app.chat2

import socket.SocketEvent as Event

internal data class MessageDeletedEvent(val message: Message2) : Event
