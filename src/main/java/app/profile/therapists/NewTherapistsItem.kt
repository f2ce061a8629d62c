/*
 * Data holder for one page of therapists, with its payment and last-page flags.
 */
package app.profile.therapists

import therapist.Therapist

data class NewTherapistsItem  (
    val therapists: List<Therapist>,
    val page: Int,
    val paymentRequired: Boolean,
    val isLastPage: Boolean
): TherapistListItem()
