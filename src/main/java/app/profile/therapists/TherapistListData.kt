package app.profile.therapists

/**
 * clearState tells the receiver to replace the current list rather than append to it.
 */
data class TherapistListData(
    val therapists: List<TherapistListItem>,
    val isLastPage: Boolean,
    val clearState: Boolean,
    val paymentRequired: Boolean
)
