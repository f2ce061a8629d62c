/*
 * A review to send: a rating and optional text.
 */
package therapistdata

data class ReviewRequest(
    val rating: Float,
    val text: String?
)
