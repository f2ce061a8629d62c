package app.model

/**
 * Deeplink data.
 *
 * @param type Type of our recognized deeplink.
 * @param source Source param.
 * @param campaign Campaign param.
 * @param dlUrl Full deeplink url.
 * @param fromPush `true` if deeplink comes from push notification.
 */
data class DeeplinkData(
    val type: DeeplinkType,
    val source: String?,
    val campaign: String?,
    val dlUrl: String,
    val fromPush: Boolean
)
