package app.profile.therapists

import therapist.Therapist

/**
 * Wraps one therapist as a row in the therapist list.
 */
data class TherapistItem(
    val therapist: Therapist
) : TherapistListItem()
