/*
 * Holds one period as start and end date-time strings.
 */
package app.timeslot

data class DayOffResponse(
    val endDatetime: String,
    val startDatetime: String
)
