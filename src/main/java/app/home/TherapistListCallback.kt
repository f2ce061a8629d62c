/*
 * Replaces the adapter's therapist list with each emitted list, refreshes every row and hides the
 * card when the list is empty.
 */
package app.home

import android.view.View
import app.profile.therapists.TherapistsAdapter
import therapist.TherapistShort

class TherapistListCallback(
    private val adapter: TherapistsAdapter,
    private val card: View
) : Function1<List<TherapistShort>?, Unit> {
    override fun invoke(therapists: List<TherapistShort>?) {
        // A null list throws here, before the adapter is changed.
        val list = therapists!!
        adapter.therapists.clear()
        adapter.therapists.addAll(list)
        adapter.notifyDataSetChanged()
        card.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
