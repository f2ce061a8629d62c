/*
 * Keeps the edit text background's color filter unchanged when the layout's drawable state or
 * error changes: each override captures the filter before calling super, which may retint the
 * background, and puts it back afterwards.
 */
package net.zennorel.ui.view

import android.content.Context
import android.graphics.ColorFilter
import android.util.AttributeSet
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.textfield.TextInputLayout

class NoChangingBackgroundTextInputLayout(context: Context, attrs: AttributeSet?) : TextInputLayout(context, attrs) {

    /**
     * Null when there is no edit text or it has no background.
     */
    private val backgroundDefaultColorFilter: ColorFilter?
        get() {
            return if (editText != null && editText!!.background != null) {
                DrawableCompat.getColorFilter(editText!!.background)
            } else
                null
        }

    override fun drawableStateChanged() {
        val defaultColorFilter = backgroundDefaultColorFilter
        super.drawableStateChanged()

        applyColorFilterToBackground(defaultColorFilter)
    }

    override fun setError(errorText: CharSequence?) {
        val defaultColorFilter = backgroundDefaultColorFilter
        super.setError(errorText)

        applyColorFilterToBackground(defaultColorFilter)
    }

    fun applyColorFilterToBackground(colorFilter: ColorFilter?) {
        if (editText != null && editText!!.background != null) {
            // A null filter clears any filter the super call set.
            editText!!.background.colorFilter = colorFilter
        }
    }
}
