/*
 * Fills an empty field from a LocalDateTime: the date in DATE mode, the time in TIME mode, and
 * then enables confirm. It never overwrites a value already chosen.
 */
package app.birthdata

import java.time.LocalDateTime
import java.time.LocalTime

internal class BirthDateTimeHandler(private val fragment: BirthDataFragment) : (Any) -> Unit {
	override fun invoke(selected: Any) {
		val selection = selected as LocalDateTime
		val f = fragment
		val mode = f.mode
		val dateMode = BirthDataFragment.Mode.DATE
		if (mode == dateMode && f.selectedDate == null) {
			val date = selection.toLocalDate()
			f.selectedDate = date
			f.birthDateInput.setDate(date)
			f.buttonConfirm.setEnabled(true)
		} else if (mode == BirthDataFragment.Mode.TIME && f.selectedTime == null) {
			val time = selection.toLocalTime()
			// Midnight counts as no time. For example, 1990-05-01T00:00 leaves the time empty and
			// confirm disabled.
			if (time != LocalTime.of(0, 0)) {
				f.selectedTime = time
				f.birthTimeInput.setTime(time)
				f.buttonConfirm.setEnabled(true)
			}
		}
	}
}
