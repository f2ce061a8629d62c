/*
 * Handles clicks on the birth data screen: action 0 calls navigateBack, and any other action opens
 * the time step.
 */
package app.birthdata

import android.view.View
import app.util.navigateBack

internal class BirthDataClickListener(
	private val fragment: BirthDataFragment,
	private val action: Int,
) : View.OnClickListener {
	override fun onClick(view: View?) {
		val f = fragment
		// Any action other than 0 does nothing while selectedDate is still null.
		when (action) {
			0 -> f.navigateBack()
			else -> f.selectedDate?.let { date -> f.navigator().replaceFragment(BirthDataFragment.Factory.newInstance(BirthDataFragment.Mode.TIME, date), true) }
		}
	}
}
