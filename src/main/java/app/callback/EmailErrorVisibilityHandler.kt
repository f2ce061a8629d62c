/*
 * Shows or hides the email error text and switches the email card's stroke between the fragment's
 * placeholderTint and noTint.
 */
package app.callback

import android.view.View
import android.widget.TextView
import net.zennorel.R
import com.google.android.material.card.MaterialCardView

class EmailErrorVisibilityHandler(
    private val textEmailError: TextView,
    private val fragment: ProfileEditFragment,
    private val emailCard: MaterialCardView
) : (Boolean) -> Unit {
    override fun invoke(emailIsInvalid: Boolean) {
        if (emailIsInvalid) {
            textEmailError.text = fragment.getString(R.string.sek)
            textEmailError.visibility = View.VISIBLE
            emailCard.setStrokeColor(fragment.placeholderTint)
        } else {
            // GONE takes the error out of the layout, so nearby views close the gap.
            textEmailError.visibility = View.GONE
            emailCard.setStrokeColor(fragment.noTint)
        }
    }
}
