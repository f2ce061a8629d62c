package app.profile.therapists

/**
 * The list screen's handlers name it by its former name.
 */
typealias ChooseTherapistFragment = TherapistListFragment
