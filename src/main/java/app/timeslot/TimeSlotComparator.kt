/*
 * Orders TimeSlot values by startTime through compareNullable; buildAvailableSlots sorts its
 * result with it.
 */
package app.timeslot

import app.booking.TimeSlot
import app.ordering.compareNullable

class TimeSlotComparator : Comparator<TimeSlot> {
    override fun compare(o1: TimeSlot, o2: TimeSlot): Int =
        compareNullable(o1.startTime, o2.startTime)
}
