package app.booking

import java.time.LocalDate
import java.time.LocalTime

/**
 * Times carry no date; date stays null until assigned.
 */
data class TimeSlot(
    val uuid: String,
    val startTime: LocalTime,
    val endTime: LocalTime,
    var isOccupied: Boolean,
    var isChecked: Boolean = false,
    val now: Boolean = false,
    val type: String? = null,
    var date: LocalDate? = null
) {
    /**
     * One-way: nothing here sets isOccupied back to false.
     */
    fun occupy() {
        isOccupied = true
    }

    val isNow get() = now
    val start get() = startTime
    val end get() = endTime
    var selected
        get() = isChecked
        set(value) { isChecked = value }

    /**
     * A slot that can no longer be booked; booking a slot marks it occupied, so the sheet drops it
     * from the day the next time the schedule is shown.
     */
    fun isPast() = isOccupied
}
