package app.phone

import android.view.View
import android.widget.TextView
import net.zennorel.R

/**
 * Toggles the phone field and swaps the background of the fragment's textPhone to match, so both
 * always change together.
 */
class PhoneVisibilityListener(
    private val phoneView: TextView,
    private val fragment: PhoneEntryFragment
) : (Boolean) -> Unit {

    override fun invoke(isPhoneVisible: Boolean) {
        // Background values are drawable resource ids
        if (isPhoneVisible) {
            phoneView.visibility = View.VISIBLE
            // The two backgrounds differ only by which state is shown; keep them paired.
            fragment.textPhone.setBackgroundResource(
                R.drawable.phone_input_background_shown
            )
        } else {
            phoneView.visibility = View.GONE
            fragment.textPhone.setBackgroundResource(
                R.drawable.phone_input_background_hidden
            )
        }
    }
}
