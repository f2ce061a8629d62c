/*
 * Orders OccupiedSlot values by startDateTime through compareNullable; buildSlotsByDate sorts each
 * day's occupied slots with it.
 */
package app.timeslot

import app.booking.OccupiedSlot
import app.ordering.compareNullable

class SlotStartComparator : Comparator<OccupiedSlot> {
    override fun compare(o1: OccupiedSlot, o2: OccupiedSlot): Int =
        compareNullable(o1.startDateTime, o2.startDateTime)
}
