package app.chat.menu

/**
 * Marker for holders of chat messages.
 */
interface MessageItemHolder
