package push

/**
 * The text of a notification and the push it opens.
 */
data class PushNotificationPayload(
    val body: String,
    val title: String,
    val pushMessage: PushMessage?,
    val tag: String? = null,
    val imageUrl: String? = null
)
