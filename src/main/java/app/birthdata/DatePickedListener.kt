package app.birthdata

import com.google.android.material.datepicker.y_2

/**
 * Forwards the picker selection to the callback unchanged, including null.
 */
internal class DatePickedListener(private val callback: (Any?) -> Unit) : y_2 {
	override fun a(selection: Any?) {
		callback(selection)
	}
}
