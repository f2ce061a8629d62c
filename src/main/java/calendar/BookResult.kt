package calendar

/**
 * The outcome of booking time slots.
 */
sealed class BookResult
