/*
 * editText is read once, at construction, so a text field added to the layout afterwards is not
 * seen.
 */
package app.ui2

import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

/**
 * The clear-text end icon of a text field; after the text is cleared its icon state is refreshed.
 */
class ClearableInput(private val layout: TextInputLayout) {
    val editText: EditText? = layout.editText

    /**
     * Refreshes the end icon for the layout's current state.
     */
    fun refreshIconState() = layout.refreshEndIconDrawableState()
}
