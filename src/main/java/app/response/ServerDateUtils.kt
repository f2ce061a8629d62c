package app.response

import extensions.utcToLocal
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Parses server timestamps with millisecond precision and a numeric offset such as +0000.
 */
object ServerDateUtils {

val SERVER_DATE_FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")

/**
 * Parses with the given formatter, then converts from UTC to the device zone before
 * returning.
 */
fun parseDateTime(date: String, formatter: DateTimeFormatter): LocalDateTime {
    val localTime = LocalDateTime.parse(date, formatter)
    return localTime.utcToLocal()
}

fun getServerDateFormatter(): DateTimeFormatter = SERVER_DATE_FORMATTER
}
