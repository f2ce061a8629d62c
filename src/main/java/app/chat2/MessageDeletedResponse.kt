package app.chat2

import events.SocketEvent

/**
 * Socket counterpart of MessageDeletedEvent, carrying a MessageResponse.
 */
internal data class MessageDeletedResponse(val message: MessageResponse) : SocketEvent
