package app.therapist.dto

/**
 * One review of a therapist; date is the server's date-time string.
 */
data class ReviewResponse(
    val authorNickname: String,
    val date: String,
    val rating: Float,
    val text: String
)
