/*
 * editText is read once, at construction, so a text field added to the layout afterwards is not
 * seen.
 */
package app.ui2

import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

/**
 * The show/hide password end icon of a text field; after the masking is switched its icon state is
 * refreshed.
 */
class PasswordToggle(private val layout: TextInputLayout) {
    val editText: EditText? = layout.editText

    /**
     * Refreshes the end icon for the layout's current state.
     */
    fun refreshIconState() = layout.refreshEndIconDrawableState()
}
