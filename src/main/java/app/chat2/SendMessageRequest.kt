/*
 * Send payload pairing a mid with the message text.
 */
package app.chat2

data class SendMessageRequest(
    private val mid: String,
    private val text: String
)
