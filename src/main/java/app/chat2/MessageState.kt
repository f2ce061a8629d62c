/*
 * Send states of an outgoing message; resending picks up anything not SENT.
 */
package app.chat2

enum class MessageState {
    SENDING,
    SENT,
    ERROR
}
