/*
 * Converts a TV show response into a TvShow by parsing updated_at and release_date, and passes a
 * missing trailer through as null.
 */
package app.media

import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

fun TvShowResponse.toTvShow(dateFormatter: DateTimeFormatter): TvShow {
    val id = id
    val updatedAt = ZonedDateTime.parse(updatedAt).toLocalDateTime()
    val name = name
    val description = description
    val cover = cover
    val trailer = trailerUrl
    // The caller's formatter must match the release_date text, or parsing throws.
    val releaseDate = LocalDate.parse(releaseDate,dateFormatter)
    return TvShow(
        id,
        updatedAt,
        name,
        description,
        cover,
        trailer,
        releaseDate,
    )
}
