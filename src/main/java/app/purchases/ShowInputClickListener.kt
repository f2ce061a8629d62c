/*
 * Click handler that swaps a button for text entry: it hides one button, reveals the input layout
 * and a second button, focuses the field and asks for the soft keyboard.
 */
package app.purchases

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.core.view.isVisible
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class ShowInputClickListener(

    val hiddenButton: Button?,
    val inputLayout: TextInputLayout?,
    val shownButton: Button?,
    val inputField: TextInputEditText,
    val host: PurchasesDialog

): View.OnClickListener {

    override fun onClick(v: View?): Unit = with(host) {

        // All three nullable views must be set by the time of a click, or a null one throws here.
        hiddenButton!!.isVisible = false

        inputLayout!!.isVisible = true
        shownButton!!.isVisible = true
        inputField.requestFocus()

        // The host dialog supplies the activity used to fetch the input method service.
        val inputMethodManager: InputMethodManager = requireActivity().getSystemService(
            Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT)
    }

}
