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
) {
    // The names the horoscope share reads: the image to share, the sign, and the day it is for.
    val imageUrl: String? get() = shareImage
    val zodiac: ZodiacSign get() = zodiacSign
    val id: LocalDate get() = date
}
