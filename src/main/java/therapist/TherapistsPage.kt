/*
 * Groups one page of therapists with flags for paging, payment and the languages catalogue.
 */
package therapist

import app.response.BaseListInfo

data class TherapistsPage(
    val therapistList: BaseListInfo<Therapist>,
    val isLastPage: Boolean,
    val paymentRequired: Boolean,
    val showLangsCatalogue: Boolean
)
