package app.home

import app.profile.therapists.NavigationHolder
import therapist.Therapist

/**
 * Only therapist actions are handled; the other callbacks do nothing.
 */
class TherapistActionListener(private val fragment: HomeFragment) :
    NavigationHolder.TherapistListener {
    override fun onTherapistAction(therapistUuid: String, isAvailable: Boolean, isBusy: Boolean) {
        fragment.navigator().showChoose(therapistUuid, isAvailable, isBusy)
    }

    override fun onTherapistPicked(therapist: Therapist) {
    }

    override fun onPageChanged(index: Int) {
    }

    override fun onRefresh() {
    }

    override fun onDismiss() {
    }

    override fun onItemSelected(index: Int) {
    }
}
