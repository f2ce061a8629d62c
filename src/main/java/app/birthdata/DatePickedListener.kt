/*
 * Passes a Material picker's positive-button selection, unchanged and possibly null, to the
 * wrapped callback.
 */
package app.birthdata

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener

internal class DatePickedListener(private val callback: (Any?) -> Unit) : MaterialPickerOnPositiveButtonClickListener<Any?> {
	override fun onPositiveButtonClick(selection: Any?) {
		callback(selection)
	}
}
