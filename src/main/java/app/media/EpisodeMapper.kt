/*
 * Converts a Gson-filled episode response into an Episode by parsing both date strings and copying
 * every other field unchanged, with show becoming showId.
 */
package app.media

import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

fun EpisodeResponse.toEpisode(dateFormatter: DateTimeFormatter): Episode {
    val id = id
    // The offset or zone is dropped and the wall-clock time is kept; malformed text throws
    // DateTimeParseException.
    val updatedAt = ZonedDateTime.parse(updatedAt).toLocalDateTime()
    val name = name
    val number = number
    val releaseDate = LocalDate.parse(releaseDate,dateFormatter)
    val description = description
    val coverQuad = coverQuad
    val videoUrl = videoUrl
    val showId = show
    return Episode(
        id,
        updatedAt,
        name,
        number,
        releaseDate,
        description,
        coverQuad,
        videoUrl,
        showId
    )
}
