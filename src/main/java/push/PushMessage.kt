/*
 * Pairs a NotificationType with string data. withData returns a copy with the data replaced and
 * leaves the original unchanged.
 */
package push

/**
 * A push as the app handles it: its type and the values it carries (chat uuid, deeplink, message id).
 */
data class PushMessage(
    val type: NotificationType,
    val data: Map<String, String> = emptyMap()
) {
    companion object {
        fun withData(message: PushMessage, data: Map<String, String>) = message.copy(data = data)
    }
}
