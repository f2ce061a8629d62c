/*
 * Presence shown for the chat's other side.
 */
package app.chat.model

enum class OpponentStatus {
    BUSY,
    ONLINE,
    OFFLINE
}
