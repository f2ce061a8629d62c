/*
 * Month and day, used as a zodiac sign's start or end.
 */
package app.horoscope.model

data class SignDate(
    val month: Int,
    val day: Int
)
