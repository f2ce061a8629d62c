/*
 * Converts a parsed sign response to the model, rebuilding each date as SignDate.
 */
package app.horoscope.model

fun ZodiacSignResponse.toZodiacSign(): ZodiacSign {
    return ZodiacSign(
        id,
        SignDate(dateFrom.month, dateFrom.day),
        SignDate(dateTo.month, dateTo.day),
        name,
        icon,
        image
    )
}
