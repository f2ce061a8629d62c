/*
 * The four send modes the chat input bar switches between.
 */
package chat

/**
 * How the chat input bar may send: freely, with a message count, after a countdown, or not at all.
 */
enum class InputMode {
    UNLIMITED,
    LIMITED,
    TIMED,
    CLOSED
}
