/*
 * Turns the date picker's epoch milliseconds into a UTC LocalDate, stores it on the fragment,
 * shows it and enables confirm.
 */
package app.birthdata

import com.google.android.material.datepicker.MaterialDatePicker
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset

internal class DatePickerMillisHandler(private val fragment: BirthDataFragment, private val picker: MaterialDatePicker<Long>) : (Any?) -> Unit {
	override fun invoke(selected: Any?) {
		// Reads picker.selection, not the argument. A null selection becomes 0 ms, which is
		// 1970-01-01.
		val millisSelection = picker.selection
		val date =
			LocalDateTime
				.ofInstant(Instant.ofEpochMilli(millisSelection?.toLong() ?: 0L), ZoneOffset.UTC)
				.toLocalDate()
		fragment.selectedDate = date
		fragment.birthDateInput.setDate(date)
		fragment.buttonConfirm.setEnabled(true)
	}
}
