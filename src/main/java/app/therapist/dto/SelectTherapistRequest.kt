package app.therapist.dto

/**
 * Body of therapists/assign when the user simply chooses a therapist.
 */
data class SelectTherapistRequest(val favorite: Boolean)
