/*
 * Carries an occupied time slot uuid and a therapist uuid, both private.
 */
package app.timeslot

data class CancelSlotRequest(
    private val occupiedTimeSlotUuid: String,
    private val therapistUuid: String
)
