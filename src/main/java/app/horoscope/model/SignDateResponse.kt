/*
 * Gson-read month and day, copied field by field into SignDate.
 */
package app.horoscope.model

data class SignDateResponse(
    val month: Int,
    val day: Int
)
