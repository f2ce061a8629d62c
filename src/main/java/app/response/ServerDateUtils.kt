/*
 * Parses server timestamps into LocalDateTime and passes the result through
 * DateTimeUtils.toLocalTime. The object forwards to the top-level function and returns the shared
 * formatter.
 */
package app.response

import extensions.DateTimeUtils
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Z requires a numeric offset such as +0100. Because LocalDateTime keeps only the local fields,
 * that offset is dropped during parsing.
 */
val SERVER_DATE_FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")

fun parseDateTime(date: String, formatter: DateTimeFormatter): LocalDateTime {
    // Text that does not match the formatter throws DateTimeParseException.
    val localTime = LocalDateTime.parse(date, formatter)
    return DateTimeUtils.toLocalTime(localTime)
}

/**
 * The same parsing for callers that name it through ServerDateUtils.
 */
object ServerDateUtils {
    fun parseDateTime(date: String, formatter: DateTimeFormatter): LocalDateTime = app.response.parseDateTime(date, formatter)

    fun getServerDateFormatter(): DateTimeFormatter = SERVER_DATE_FORMATTER
}
