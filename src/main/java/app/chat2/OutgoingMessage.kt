/*
 * Sealed base for the user's own items, with state set by the mapper.
 */
package app.chat2

sealed class OutgoingMessage: Message2() {

    lateinit var state: MessageState
}
