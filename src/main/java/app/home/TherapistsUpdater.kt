/*
 * Takes a therapist list paired with an availability flag, replaces the adapter's contents with
 * it, and hides the card when the list is empty.
 */
package app.home

import android.view.View
import therapist.Therapist

class TherapistsUpdater(val adapter: TherapistAdapter, val card: View): (Pair<List<Therapist>, Boolean>) -> Unit {
	override fun invoke(p1: Pair<List<Therapist>, Boolean>) {
		adapter.therapists.clear()
		adapter.therapists.addAll(p1.first)
		adapter.isAvailable = p1.second
		adapter.notifyDataSetChanged()
		card.setVisibility(if (p1.first.isNotEmpty()) View.VISIBLE else View.GONE)
	}
	
}
