package app.profile.therapists

/**
 * A row of the therapist list.
 */
sealed class TherapistListItem
