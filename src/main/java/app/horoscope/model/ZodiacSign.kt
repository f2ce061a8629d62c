package app.horoscope.model

/**
 * Filled field for field from ZodiacSignResponse by toZodiacSign.
 */
data class ZodiacSign(
    val id: Int,
    val dateFrom: SignDate,
    val dateTo: SignDate,
    val name: String,
    val icon: String,
    val image: String
) {
    // The sign's name as a file-name part.
    val slug: String get() = name.lowercase()
}
