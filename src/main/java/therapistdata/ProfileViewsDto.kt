/*
 * One therapist's view count, keyed by the expert's uuid.
 */
package therapistdata

data class ProfileViewsDto(
    val viewCount: Int,
    val expertUuid: String
)
