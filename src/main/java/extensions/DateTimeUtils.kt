package extensions

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset

/**
 * Treats the receiver as UTC and returns wall time in the device zone; e.g. 12:00 UTC in UTC+3
 * gives 15:00.
 */
fun LocalDateTime.utcToLocal(): LocalDateTime = atOffset(ZoneOffset.UTC).atZoneSameInstant(
    ZoneId.systemDefault()
).toLocalDateTime()
