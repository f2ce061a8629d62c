/*
 * Minimal immutable therapist summary of names, image, uuid, rating figures and presence flags,
 * with no pricing.
 */
package app.therapist.dto

data class TherapistShortResponse(
    val firstName: String,
    val imageUrl: String?,
    val lastName: String,
    val uuid: String,
    val rating: Float?,
    val reviewCount: Int?,
    val online: Boolean,
    val inSession: Boolean,
)
