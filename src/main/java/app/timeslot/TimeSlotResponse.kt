/*
 * Holds one time slot's id and its start and end as strings.
 */
package app.timeslot

data class TimeSlotResponse(
    val uuid: String,
    val startTime: String,
    val startDay: String,
    val endTime: String,
    val endDay: String

    )
