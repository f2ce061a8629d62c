package app.profile.therapists

/**
 * Represents therapist list item base.
 */
abstract class TherapistListItemBase
