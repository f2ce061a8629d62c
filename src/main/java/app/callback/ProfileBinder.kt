/*
 * Fills the profile screen from a loaded user profile, putting the nickname, email, phone and
 * birthday into their inputs and making the newsletter box follow the opt-in flag.
 */
package app.callback

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.model.UserProfile
import com.google.android.material.textfield.TextInputEditText
import net.zennorel.R

internal class ProfileBinder(
    private val owner: AvatarFragment,
    private val nicknameView: TextView,
    private val rootView: View,
    private val newsletterCheckBox: CheckBox,
) : Function1<UserProfile, Unit> {
    override fun invoke(profile: UserProfile) {
        val nickname = profile.nickname
        // Null or empty fields are skipped, so any text already in that input stays as it was.
        if (!nickname.isNullOrEmpty()) {
            owner.textNicknameInput.setText(nickname)
            // The label gets the trimmed nickname, while the input keeps it exactly as stored.
            nicknameView.text = nickname.trim()
        }
        val email = profile.email
        if (!email.isNullOrEmpty()) {
            owner.textEmailInput.setText(email)
        }
        val phone = profile.phoneNumber
        if (!phone.isNullOrEmpty()) {
            rootView.findViewById<TextInputEditText>(R.id.textPhoneInput).setText(phone)
        }
        profile.birthday?.let { date ->
            owner.textDate.setText(
                DateInputMask.formatDateDigits(date.dayOfMonth, date.monthValue, date.year),
            )
        }
        // Set on every call, so an opt-out always clears the box.
        newsletterCheckBox.isChecked = profile.isEmailOptIn
    }
}
