package app.callback

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import app.R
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
            // Invalid email shows the message and tints the card border; valid hides it and clears
            // the tint.
            emailCard.strokeColor = fragment.placeholderTint.value as ColorStateList
        } else {
            textEmailError.visibility = View.GONE
            emailCard.strokeColor = fragment.noTint
        }
    }
}
