/*
 * Renaming a constant changes the name that is passed, so senders and readers must agree on it.
 */
package app.booking.sheet

/**
 * Where the booking sheet was opened from; passed as ARG_DESTINATION by name.
 */
enum class Destination {
    FROM_CALENDAR,
    FROM_SPAMMER,
    FROM_CHAT
}
