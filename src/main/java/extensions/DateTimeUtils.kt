package extensions

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset

object DateTimeUtils {
    /**
     * The server's times are UTC; this gives the same instant in the device's time zone.
     */
    fun toLocalTime(dateTime: LocalDateTime): LocalDateTime =
        dateTime.atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
}
