/*
 * Scrolls the therapist list to the given index; the cast throws if the list's layout manager is
 * not a LinearLayoutManager.
 */
package app.profile.therapists

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Callback — scroll to position.
 */
class ScrollToPositionHandler(private val fragment: ChooseTherapistFragment) :
    (Int) -> Unit {
    override fun invoke(index: Int) {
        (fragment.recyclerTherapists.layoutManager as LinearLayoutManager).scrollToPosition(index)
    }
}
