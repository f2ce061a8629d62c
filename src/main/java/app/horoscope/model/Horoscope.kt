package app.horoscope.model

import java.time.LocalDate

/**
 * shareImage may be null; the other fields are always set.
 */
data class Horoscope(
    val zodiacSign: ZodiacSign,
    val date: LocalDate,
    val text: String,
    val shareImage: String?,
)
