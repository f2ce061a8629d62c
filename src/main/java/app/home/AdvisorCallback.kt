/*
 * Opens the choose screen for a picked Therapist, passing its id, availability and busy flags.
 */
package app.home

import therapist.Therapist

class AdvisorCallback(private val fragment: HomeFragment) : Function1<Therapist, Unit> {
    override fun invoke(advisor: Therapist) {
        fragment.navigator().showChoose(
            advisor.getId(), advisor.isAvailable(), advisor.isBusy()
        )
    }
}
