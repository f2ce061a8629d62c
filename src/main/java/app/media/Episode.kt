/*
 * Holds one episode after its timestamp and release date strings are parsed into java.time values.
 */
package app.media

import java.time.LocalDate
import java.time.LocalDateTime

data class Episode(
    val id: Int,
    val updatedAt: LocalDateTime,
    val name: String,
    val number: Int,
    val releaseDate: LocalDate,
    val description: String,
    val coverQuad: String,
    val videoUrl: String,
    val showId: Int
)
