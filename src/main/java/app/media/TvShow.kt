/*
 * Holds one parsed TV show, in which trailerUrl is the only nullable field.
 */
package app.media

import java.time.LocalDate
import java.time.LocalDateTime

data class TvShow(
    val id: Int,
    val updatedAt: LocalDateTime,
    val name: String,
    val description: String,
    val cover: String,
    val trailerUrl: String?,
    val releaseDate: LocalDate
)
