/*
 * Only onTherapistAction does anything: it opens the choose screen with the uuid and both flags.
 * Clicks, scrolling, loading and item-shown callbacks are ignored.
 */
package app.home

import app.profile.therapists.NavigationHolder
import therapist.Therapist

class TherapistActionListener(private val fragment: HomeFragment) :
    NavigationHolder.TherapistListener {
    override fun onTherapistAction(therapistUuid: String, isAvailable: Boolean, isBusy: Boolean) {
        fragment.navigator().showChoose(therapistUuid, isAvailable, isBusy)
    }

    override fun onTherapistClicked(therapist: Therapist) {
    }

    override fun onScrollStateChanged(index: Int) {
    }

    override fun onLoadRequested() {
    }

    override fun onLoadMore() {
    }

    override fun onItemShown(index: Int) {
    }
}
