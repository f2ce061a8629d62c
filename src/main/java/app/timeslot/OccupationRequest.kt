/*
 * Pairs a profile uuid with an untyped list of slots.
 */
package app.timeslot

data class OccupationRequest(
    val profileUuid: String,
    val slots: List<Any>
)
