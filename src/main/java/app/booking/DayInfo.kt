package app.booking

/**
 * Only occupiedSlots can be reassigned; slot lists are mutable in place.
 */
data class DayInfo(
    var occupiedSlots: MutableList<OccupiedSlot>,
    val isDayOff: Boolean,
    val singleSlots: MutableList<TimeSlot>,
    val doubleSlots: MutableList<TimeSlot>
)

/**
 * The day's bookable slots as the booking sheet lists them.
 */
val DayInfo.slots: MutableList<TimeSlot> get() = singleSlots
