/*
 * Socket event used only inside this module, carrying a MessageResponse rather than a Message2.
 */
package app.chat2

import socket.SocketEvent

internal data class MessageDeletedResponse(val message: MessageResponse) : SocketEvent
