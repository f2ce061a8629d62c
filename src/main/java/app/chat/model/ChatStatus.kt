/*
 * Session states: OPENED shows paused, ACTIVE runs the timer, CLOSED blocks input.
 */
package app.chat.model

enum class ChatStatus {
    OPENED,
    ACTIVE,
    CLOSED
}
