/*
 * Callback that forwards a chosen therapist's id to the fragment's analysis view model.
 */
package app.home

import therapist.Therapist

class AdvisorSelectAction(val fragment: HomeFragment): (Therapist) -> Unit {
	override fun invoke(p1: Therapist) {
		HomeFragment.DEFAULT_INDEX
		fragment.analysisViewModel.selectAdvisor(p1.getId())
	}
	
}
