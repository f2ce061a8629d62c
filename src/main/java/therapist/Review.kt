/*
 * Holds one review's author nickname, date, rating and text.
 */
package therapist

import java.time.LocalDateTime

data class Review(
    val authorNickname: String,
    val date: LocalDateTime,
    val rating: Float,
    val text: String
)
