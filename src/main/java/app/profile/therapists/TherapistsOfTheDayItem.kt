package app.profile.therapists

import therapist.TherapistShort

/**
 * Item of the — therapists of the day therapist list adapter.
 */
data class TherapistsOfTheDayItem(val therapists: List<TherapistShort>) : TherapistListItem()
