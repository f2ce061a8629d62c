package app.chat.model

import events.Event

/**
 * Inbound event that carries only the chat id.
 */
data class MessageTyped(
    val chatUuid: String
):Event
