/*
 * Pops the back stack first, then shows the zodiac sign whose id the SelectionEvent carries.
 */
package app.birthdata

import app.selection.SelectionEvent

internal class ResultCallback(private val fragment: BirthDataFragment) : (Any) -> Unit {
	override fun invoke(result: Any) {
		fragment.navigator().popBackStack()
		fragment.navigator().showZodiacSign((result as SelectionEvent).value)
	}
}
