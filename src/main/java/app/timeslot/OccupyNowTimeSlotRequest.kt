/*
 * Request body with a profile uuid, count, optional date-time, and type defaulting to CUSTOM.
 */
package app.timeslot

data class OccupyNowTimeSlotRequest(
    private val profileUuid: String,
    private val type: String = "CUSTOM",
    private val count: Int,
    private val dateTime: String?
)
