/*
 * Carries a single profile UUID string as the assigned-therapist response payload.
 */
package app.model

data class AssignedTherapistResponse(val profileUuid: String)
