package app.chat.model

/**
 * Conversation state of a chat as the server sends it.
 */
data class ConversationStatus(val status: String)
