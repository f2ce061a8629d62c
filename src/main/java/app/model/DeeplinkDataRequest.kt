/*
 * Deeplink payload like DeeplinkData, but source and campaign are non-null and there is no
 * fromPush flag.
 */
package app.model

data class DeeplinkDataRequest(
    val type: DeeplinkType,
    val source: String,
    val campaign: String,
    val dlUrl: String
)
