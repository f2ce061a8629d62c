/*
 * Shows the given error message on the fragment through the showMessage helper.
 */
package app.profile.therapists

import app.util.showMessage

/**
 * Callback — show error message.
 */
class ShowErrorMessageHandler(private val fragment: ChooseTherapistFragment) :
    (String) -> Unit {
    override fun invoke(message: String) {
        showMessage(fragment, message)
    }
}
